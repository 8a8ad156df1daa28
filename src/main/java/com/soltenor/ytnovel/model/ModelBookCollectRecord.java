package com.soltenor.ytnovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

/**
 * A row of bookRecord.db's BookCollectRecord table, created with its sibling record tables.
 * Nothing reads or writes it yet; its columns follow BookDownloadRecord and BookReadRecord.
 */
@Table(name = "BookCollectRecord")
public class ModelBookCollectRecord implements Serializable {

    @Column(name = "id")
    @Id
    private int id;

    @Column(name = "bookId")
    private int bookId;
}
