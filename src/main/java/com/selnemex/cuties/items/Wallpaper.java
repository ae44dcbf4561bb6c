/*
 * Holds one wallpaper's fields as strings, as AppHelper.getWallpapers reads them, so a key missing
 * from the reply becomes "". The image value is both the file name in image addresses and the name
 * of the cached download, and a ".gif" ending marks a gif in the favourites.
 */
package com.selnemex.cuties.items;

/**
 * One wallpaper as the server sends it and the local database stores it
 */
public class Wallpaper {

    private final String id, name, catId, categoryName, type, colors, views, rate, date, image;

    public Wallpaper(String id, String name, String catId, String categoryName, String type,
                     String colors, String views, String rate, String date, String image) {
        this.id = id;
        this.name = name;
        this.catId = catId;
        this.categoryName = categoryName;
        this.type = type;
        this.colors = colors;
        this.views = views;
        this.rate = rate;
        this.date = date;
        this.image = image;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getCatId() { return catId; }

    public String getCategoryName() { return categoryName; }

    public String getType() { return type; }

    public String getColors() { return colors; }

    public String getViews() { return views; }

    public String getRate() { return rate; }

    public String getDate() { return date; }

    public String getImage() { return image; }
}
