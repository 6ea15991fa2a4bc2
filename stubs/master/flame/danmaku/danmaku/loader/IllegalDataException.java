// Stand-in for DanmakuFlameMaster's IllegalDataException, which no registry serves: thrown by a
// loader whose input is not danmaku data it can read.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

    public IllegalDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
