/*
 * Contract for fetching a single URL. Each kind of failure is reported as its own checked
 * exception, covering network, timeout, server, URL, file I/O and unknown errors.
 */
package com.evtalor.threebears.downloadvideos.downloadprocess;

import com.evtalor.threebears.downloadvideos.exception.ExceptionFileIO;
import com.evtalor.threebears.downloadvideos.exception.ExceptionNetworkNot;
import com.evtalor.threebears.downloadvideos.exception.ExceptionNetworkTimeout;
import com.evtalor.threebears.downloadvideos.exception.ExceptionServiceError;
import com.evtalor.threebears.downloadvideos.exception.ExceptionUnknown;
import com.evtalor.threebears.downloadvideos.exception.ExceptionUrlInvalid;
import com.evtalor.threebears.downloadvideos.exception.ExceptionWebIO;

/**
 * Callers can catch each exception type separately to react to each cause in a different way.
 */
public interface UrlDownloader {

    /**
     * 下载当前链接
     * @param downloadUrl
     */
    void download(String downloadUrl) throws ExceptionWebIO, ExceptionUrlInvalid, ExceptionUnknown, ExceptionNetworkTimeout, ExceptionNetworkNot, ExceptionServiceError, ExceptionFileIO;
}
