/*
 * ActiveAndroid model that holds profile rows keyed by phone: login details, a jzmm flag string,
 * and profile fields such as name, corp and the validity dates. Selectphone and Updatephone both
 * fetch one row by phone, and return null when there is none.
 */
package com.pelbera.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name="Woinfos")
public class DBWoinfo extends Model{
	// 是否记住密码
	@Column(name="jzmm")
	public String jzmm;
	@Column(name="phone")
	public String phone;
	@Column(name="password")
	public String password;
	@Column(name="name")
	public String name;
	@Column(name="pic")
	public String pic;
	@Column(name="licenceid")
	public String licenceid;
	@Column(name="personalid")
	public String personalid;
	@Column(name="corp")
	public String corp;
	@Column(name="validitystart")
	public String validitystart;
	@Column(name="validityend")
	public String validityend;
	@Column(name="my2dcode")
	public String my2dcode;
	public DBWoinfo(){
		super();
	}
	/**
	 * The arguments follow the field order; every value is a String, so a swapped pair compiles
	 * without error.
	 */
	public DBWoinfo(String jzmm,String phone,String password,String name,String pic,String licenceid,String personalid,String corp,
			String validitystart,String validityend,String my2dcode){
		this.jzmm=jzmm;
		this.phone=phone;
		this.password=password;
		this.name=name;
		this.pic=pic;
		this.licenceid=licenceid;
		this.personalid=personalid;
		this.corp=corp;
		this.validitystart=validitystart;
		this.validityend=validityend;
		this.my2dcode=my2dcode;
	}
	public static DBWoinfo Selectphone(String phone){
		return new Select().from(DBWoinfo.class).where("phone=?",phone).executeSingle();
	}
	/**
	 * Same query as Selectphone; the row it returns is only loaded, and a change to it is kept
	 * only after save() is called on it.
	 */
	public static DBWoinfo Updatephone(String phone){
		return new Select().from(DBWoinfo.class).where("phone=?",phone).executeSingle();
	}
}
