/*
 * ActiveAndroid table with two string columns, no and type, and no query helpers.
 */
package com.pelbera.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 维修订单
 */
@Table(name="Wxdds")
public class DBWxdd extends Model{
	@Column(name="no")
	public String no;
	@Column(name="type")
	public String type;
}
