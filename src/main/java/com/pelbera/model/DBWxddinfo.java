/*
 * ActiveAndroid model that caches entries per lockerphone, with contact details, a long date and a
 * state string. The query helpers narrow by lockerphone, state and phone, or look up one entry by
 * no.
 */
package com.pelbera.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * 维修订单
 */
@Table(name="Wxddinfos")
public class DBWxddinfo extends Model{
	@Column(name="lockerphone")
	public String lockerphone;
	@Column(name="no")
	public String no;
	@Column(name="name")
	public String name;
	@Column(name="phone")
	public String phone;
	@Column(name="address")
	public String address;
	@Column(name="date")
	public long date;
	@Column(name="state")
	public String state;
	public DBWxddinfo(){
		super();
	}
	public DBWxddinfo(String lockerphone,String no,String name,String phone,String address,long date,String state){
		this.lockerphone=lockerphone;
		this.no=no;
		this.name=name;
		this.phone=phone;
		this.address=address;
		this.date=date;
		this.state=state;
	}
	/**
	 * Lists all rows for the lockerphone with the largest date first; the list is empty when there
	 * are none.
	 */
	public static List<DBWxddinfo> Selectdate(String lockerphone){
		return new Select().from(DBWxddinfo.class).where("lockerphone=?",lockerphone).orderBy("date DESC").execute();
	}
	/**
	 * state must match exactly as a string; if several rows match, executeSingle returns only one
	 * of them, and null when none match.
	 */
	public static DBWxddinfo Selectstate(String lockerphone,String state){
		return new Select().from(DBWxddinfo.class).where("lockerphone=? and state=?",lockerphone,state).executeSingle();
	}
	public static DBWxddinfo Selectstates(String lockerphone,String phone,String state){
		return new Select().from(DBWxddinfo.class).where("lockerphone=? and phone=? and state=?",lockerphone,phone,state).executeSingle();
	}
	/**
	 * Matches on no alone, without filtering by lockerphone.
	 */
	public static DBWxddinfo Selectno(String no){
		return new Select().from(DBWxddinfo.class).where("no=?",no).executeSingle();
	}
}
