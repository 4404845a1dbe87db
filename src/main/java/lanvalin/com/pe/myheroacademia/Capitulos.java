/*
 * Read-only holder of one chapter's six string values; Categorias reads title, url, url2, desc and
 * id from it and never reads image.
 */
package lanvalin.com.pe.myheroacademia;

/**
 * One chapter as the database holds it under its category.
 */
public class Capitulos {
    private String id, title, desc, url, url2, image;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl2() {
        return url2;
    }

    public String getImage() {
        return image;
    }
}
