/*
 * Holds image, title, content, url, jump and on_off strings with no setters or constructor; image,
 * title, content and url are read through getters, while on_off is public.
 */
package com.evtalor.threebears.model.request;

public class JsParams
{
    private String image;
    private String title;
    private String content;
    private String url;
    private String jump;
    public String on_off;

    public String getImage()
    {
        return image;
    }

    public String getTitle()
    {
        return title;
    }

    public String getContent()
    {
        return content;
    }

    public String getUrl()
    {
        return url;
    }

    @Override
    public String toString()
    {
        // Wraps each value in single quotes, so a null image prints as image='null'.
        return "JsParams{" +
                "image='" + image + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", jump='" + jump + '\'' +
                '}';
    }
}
