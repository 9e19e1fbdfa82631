/*
 * A plain data holder with public fields and no behaviour.
 */
package com.ralrimex.hisab.kitab.book.model;

/**
 * One "more apps" card of the config reply's adList: its title and the image shown on the card.
 */
public class AdItem {
    public String title;
    public String imageUrl;
}
