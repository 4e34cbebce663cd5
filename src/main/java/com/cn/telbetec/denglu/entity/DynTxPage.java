/*
 * One page of DynTxRecord items plus its paging counters.
 */
package com.cn.telbetec.denglu.entity;

import java.util.List;

public class DynTxPage {
    public int current;
    public int size;
    public int pages;
    public int total;
    public List<DynTxRecord> records;
}
