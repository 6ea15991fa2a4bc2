/*
 * Read-only holder for a record that wraps a VideoInfo, with equality based only on record_id.
 */
package com.evtalor.threebears.model.resp;

public class RecordItem {

    private int show_type;
    private String record_id;
    private int record_type;
    private String id;
    private VideoInfo info;
    private String create_time;

    public int getShowType() {
        return show_type;
    }

    public String getRecordId() {
        return record_id;
    }

    public String getId() {
        return id;
    }

    public int getRecordType() {
        return record_type;
    }

    public VideoInfo getInfo() {
        return info;
    }

    /**
     * Two records are equal when their record_id values are equal or both null, and id, info and
     * the other fields are ignored. For example, two records with record_id "7" and different
     * infos compare equal. A subclass instance never equals a RecordItem, because getClass must
     * match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RecordItem that = (RecordItem) o;

        return record_id != null ? record_id.equals(that.record_id)
                : that.record_id == null;
    }
}
