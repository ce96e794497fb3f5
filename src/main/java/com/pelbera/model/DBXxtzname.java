/*
 * ActiveAndroid model that keeps a publishertime and a no for a phone; Selectphone returns one
 * such row, or null when the phone has none.
 */
package com.pelbera.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name="Xxtznames")
public class DBXxtzname extends Model{
	@Column(name="phone")
	public String phone;
	@Column(name="publishertime")
	public long publishertime;
	@Column(name="no")
	public String no;
	public DBXxtzname(){
		super();
	}
	public DBXxtzname(String phone,long publishertime,String no){
		this.phone=phone;
		this.publishertime=publishertime;
		this.no=no;
	}
	/**
	 * If several rows share the phone, executeSingle returns just one of them.
	 */
	public static DBXxtzname Selectphone(String phone){
		return new Select().from(DBXxtzname.class).where("phone=?",phone).executeSingle();
	}
}
