package com.soltenor.ytnovel.model;

import java.io.Serializable;

/**
 * One splash-ad record that HttpUploadHlAdData posts as JSON. Nothing builds one yet.
 */
public class ModelKpAdData implements Serializable {
}
