/*
 * ActiveAndroid model that keeps a password string and a sfszqdmm flag string per lockerphone,
 * read back by Selectphone, which gives null when there is no row.
 */
package com.pelbera.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name="Qdmminfos")
public class DBqdmminfo extends Model{
	@Column(name="lockerphone")
	public String lockerphone;
	@Column(name="password")
	public String password;
	@Column(name="sfszqdmm")
	public String sfszqdmm;
	public DBqdmminfo(){
		super();
	}
	/**
	 * The values go straight into the fields; nothing reaches the table until save() is called on
	 * the object.
	 */
	public DBqdmminfo(String lockerphone,String password,String sfszqdmm){
		this.lockerphone=lockerphone;
		this.password=password;
		this.sfszqdmm=sfszqdmm;
	}
	public static DBqdmminfo Selectphone(String lockerphone){
		return new Select().from(DBqdmminfo.class).where("lockerphone=?",lockerphone).executeSingle();
	}
}
