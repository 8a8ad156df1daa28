package com.soltenor.ytnovel.writesns;

/**
 * A write-sns topic: pinned, essence and HTML flags on top of the common topic.
 */
public class ModelWSTopic extends ModelSnsTopic {

    private int essence;
    private int isHtml;
    private int isTop;

    public int getEssence() {
        return essence;
    }

    public void setEssence(int essence) {
        this.essence = essence;
    }

    public int getIsHtml() {
        return isHtml;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }
}
