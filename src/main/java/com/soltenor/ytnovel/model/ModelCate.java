package com.soltenor.ytnovel.model;

import java.io.Serializable;

/**
 * A category row of HttpGetCateList/HttpGetPublishCateList. No screen reads its fields yet.
 */
public class ModelCate implements Serializable {
}
