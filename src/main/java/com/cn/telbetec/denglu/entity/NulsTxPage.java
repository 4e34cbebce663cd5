/*
 * One page of transaction records, with the total count, page size and page number.
 */
package com.cn.telbetec.denglu.entity;

import java.util.List;

public class NulsTxPage {
    public List<NulsTxRecord> list;
    public int totalCount;
    public int pageSize;
    public int pageNumber;
}
