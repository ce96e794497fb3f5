/*
 * ActiveAndroid model whose rows, filtered by phone, carry a sender, an int num, a title and two
 * long times. Its helpers list rows by maxpublishertime, find one row by sender or by no, and
 * delete all rows of a sender.
 */
package com.pelbera.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * 寻车详情
 */
@Table(name="Xctbsjxxinfos")
public class DBXctbsjxxinfo extends Model{
	@Column(name="no")
	public String no;
	@Column(name="phone")
	public String phone;
	@Column(name="num")
	public int num;
	@Column(name="title")
	public String title;
	@Column(name="sender")
	public String sender;
	@Column(name="publishertime")
	public long publishertime;
	@Column(name="maxpublishertime")
	public long maxpublishertime;
	public DBXctbsjxxinfo(){
		super();
	}
	/**
	 * no is not a parameter, so it stays null unless set on the field; the int maxpublishertime
	 * widens into the long field.
	 */
	public DBXctbsjxxinfo(String phone,int num,String title,String sender,long publishertime,int maxpublishertime){
		this.phone=phone;
		this.num=num;
		this.title=title;
		this.sender=sender;
		this.publishertime=publishertime;
		this.maxpublishertime=maxpublishertime;
	}
	// 按最大发布时间倒序查询
	public static List<DBXctbsjxxinfo> Selectmaxno(String phone){
		return new Select().from(DBXctbsjxxinfo.class).where("phone=?",phone).orderBy("maxpublishertime DESC").execute();
	}
	// 查询最大发布时间
	public static DBXctbsjxxinfo Selectmaxtime(String phone){
		// Takes the first row in DESC order: with maxpublishertime values of 100, 300 and 200 it
		// returns the 300 row, and null when the phone has no rows.
		return new Select().from(DBXctbsjxxinfo.class).where("phone=?",phone).orderBy("maxpublishertime DESC").executeSingle();
	}
	public static DBXctbsjxxinfo Selectsender(String sender,String phone){
		return new Select().from(DBXctbsjxxinfo.class).where("sender=? and phone=?",sender,phone).executeSingle();
	}
	/**
	 * Only selects the row by no and phone; a change to num is kept only after save() is called on
	 * the row.
	 */
	public static DBXctbsjxxinfo updatenum(String no,String phone){
		return new Select().from(DBXctbsjxxinfo.class).where("no=? and phone=?",no,phone).executeSingle();
	}
	// 删除sender
	public static List<DBXctbsjxxinfo> Deletesender(String sender,String phone){
		return new Delete().from(DBXctbsjxxinfo.class).where("sender=? and phone=?",sender,phone).execute();
	}
}
