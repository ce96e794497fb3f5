/*
 * ActiveAndroid model that stores picture strings under a no and a phone; several rows may share
 * both, and Selecttp returns all of them.
 */
package com.pelbera.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name="Xxtztps")
public class DBXxtztp extends Model{
	@Column(name="no")
	public String no;
	@Column(name="picture")
	public String picture;
	@Column(name="phone")
	public String phone;
	public DBXxtztp(){
		super();
	}
	public DBXxtztp(String no,String picture,String phone){
		this.no=no;
		this.picture=picture;
		this.phone=phone;
	}
	/**
	 * The arguments come in the order phone, then no; the list is empty when nothing matches.
	 */
	public static List<DBXxtztp> Selecttp(String phone,String no){
		return new Select().from(DBXxtztp.class).where("phone=? and no=?",phone,no).execute();
	}
}
