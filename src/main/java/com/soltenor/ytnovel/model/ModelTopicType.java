/*
 * Describes one topic type by id and name, with separate writing and reading descriptions and an
 * int word count; the accessors store values unchecked.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

//话题类型
public class ModelTopicType implements Serializable{
    /**
     * Fixed so serialized topic types stay readable across compatible changes to this class.
     */
    private static final long serialVersionUID = 494009002191139501L;
    private int id;
    private String name;
    //发帖描述
    private String writeDes;
    private String readDes;
    /**
     * Starts at 0 when never set; nothing here enforces a sign or upper bound.
     */
    private int wordCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWriteDes() {
		return writeDes;
	}

	public void setWriteDes(String writeDes) {
		this.writeDes = writeDes;
	}

	public String getReadDes() {
		return readDes;
	}

	public void setReadDes(String readDes) {
		this.readDes = readDes;
	}

	public int getWordCount() {
		return wordCount;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}

    
}
