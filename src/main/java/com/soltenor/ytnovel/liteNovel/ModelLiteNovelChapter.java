/*
 * A serializable record of one chapter's id, content, order and price, each with a plain getter
 * and setter; being Serializable lets it pass wherever Java serialization is used.
 */
package com.soltenor.ytnovel.liteNovel;

import java.io.Serializable;

public class ModelLiteNovelChapter implements Serializable {

    private int id;
    private String content;
    private int order;
    private int price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
