// Stand-in for DanmakuFlameMaster's BaseDanmakuParser, which no registry serves: a subclass turns the
// loaded data source into danmakus in parse(); the stand-in DanmakuView asks for them once.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public abstract class BaseDanmakuParser {

    protected IDataSource<?> mDataSource;
    protected DanmakuContext mContext;
    private IDanmakus danmakus;

    public BaseDanmakuParser() {
    }

    public void load(IDataSource<?> source) {
        mDataSource = source;
    }

    /** The settings the view was prepared with; parse() makes danmakus through their factory. */
    public void setConfig(DanmakuContext config) {
        mContext = config;
    }

    /** Parses on the first call and keeps the result. */
    public IDanmakus getDanmakus() {
        // The data source stays set after parsing, while DanmakuFlameMaster releases it once
        // parse() has run.
        if (danmakus == null) {
            danmakus = parse();
        }
        return danmakus;
    }

    protected abstract IDanmakus parse();
}
