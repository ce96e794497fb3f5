/*
 * ActiveAndroid model that caches one record per row, with a transactionid and its lockerphone,
 * year and month for grouping. Static helpers build Select queries on those columns: single-row
 * lookups by lockerphone or by transactionid, and a listing for one month with the newest first.
 */
package com.pelbera.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * 交易信息
 */
@Table(name="Jyxxinfos")
public class DBJyxxinfo extends Model{
	@Column(name="lockerphone")
	public String lockerphone;
	@Column(name="year")
	public String year;
	@Column(name="month")
	public String month;
	@Column(name="transactionid")
	public String transactionid;
	@Column(name="date")
	public long date;
	@Column(name="name")
	public String name;
	@Column(name="address")
	public String address;
	@Column(name="cost")
	public int cost;
	/**
	 * The column is named lockgroup, not locktype, so raw where clauses must use lockgroup.
	 */
	@Column(name="lockgroup")
	public String locktype;
	@Column(name="phone")
	public String phone;
	public DBJyxxinfo(){
		super();
	}
	/**
	 * The parameters put address before name, the reverse of the field order, and both are
	 * Strings, so a swapped pair still compiles.
	 */
	public DBJyxxinfo(String lockerphone,String year,String month,String transactionid,long date,String address,String name,int cost,
			String locktype,String phone){
		this.lockerphone=lockerphone;
		this.year=year;
		this.month=month;
		this.transactionid=transactionid;
		this.date=date;
		this.address=address;
		this.name=name;
		this.cost=cost;
		this.locktype=locktype;
		this.phone=phone;
	}
	public static DBJyxxinfo Selectphone(String lockerphone){
		return new Select().from(DBJyxxinfo.class).where("lockerphone=?",lockerphone).executeSingle();
	}
	/**
	 * Runs the same query as Selectphone; if several rows share the lockerphone, executeSingle
	 * returns just one of them, or null if there are none.
	 */
	public static DBJyxxinfo Updatephone(String lockerphone){
		return new Select().from(DBJyxxinfo.class).where("lockerphone=?",lockerphone).executeSingle();
	}
	public static DBJyxxinfo Selecttransactionid(String transactionid){
		return new Select().from(DBJyxxinfo.class).where("transactionid=?",transactionid).executeSingle();
	}
	/**
	 * year and month are compared as exact text, so "3" does not match "03"; with date DESC the
	 * newest record comes first, and the list is empty when nothing matches.
	 */
	public static List<DBJyxxinfo> Selectloryorm(String lockerphone,String year,String month){
		return new Select().from(DBJyxxinfo.class)
				.where("lockerphone=? and year=? and month=?",lockerphone,year,month).orderBy("date DESC").execute();
	}
}
