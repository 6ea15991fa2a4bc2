// Stand-in for DanmakuFlameMaster's IDataSource, which no registry serves: the loaded data a parser
// reads.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {

    /**
     * No release(), unlike DanmakuFlameMaster's.
     */
    T data();
}
