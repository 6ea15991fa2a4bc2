// Stand-in for cn.dolit.siteparser (an outside video-site parser module: it turns a video page link
// into stream urls), which no package registry serves. The parser is not rebuilt: this plain
// stand-in finds no streams, so the app goes on to ask its own server for the play url.
package cn.dolit.siteparser;

public class Module {

    /**
     * Takes the JSON request the app builds (type, url, ...) and returns the parse result as JSON,
     * or null when there is none.
     */
    public String parse(String request) {
        return null;
    }
}
