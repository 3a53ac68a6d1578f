package com.dd.vactor.bean;

import java.io.Serializable;

/**
 * One of a vactor's paid menus; price in blue diamonds. For the pack menu intro holds the seqs
 * of the menus it bundles, comma separated.
 */
public class VactorMenu implements Serializable {
    private int seq;
    private String title;
    /**
     * For the pack menu, "1,3" means it bundles the menus with seq 1 and 3.
     */
    private String intro;
    /**
     * Whole blue diamonds.
     */
    private int price;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
