/*
 * ActiveAndroid model that stores one picture row per name, filed under a transactionid. Several
 * rows may share an id, and they are read back together as a list.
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
@Table(name="Jyxqinfos")
public class DBJyxqinfo extends Model{
	@Column(name="transactionid")
	public String transactionid;
	@Column(name="picname")
	public String picname;
	@Column(name="picstring")
	public String picstring;
	public DBJyxqinfo(){
		super();
	}
	public DBJyxqinfo(String transactionid,String picname,String picstring){
		this.transactionid=transactionid;
		this.picname=picname;
		this.picstring=picstring;
	}
	/**
	 * Returns every row with this transactionid, in no set order, and an empty list if none match.
	 */
	public static List<DBJyxqinfo> Selecttransactionid(String transactionid){
		return new Select()
		.from(DBJyxqinfo.class)
		.where("transactionid=?",transactionid)
		.execute();
	}
}
