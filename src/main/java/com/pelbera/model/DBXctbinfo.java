/*
 * ActiveAndroid model that stores notices per phone, each with a no, a sender, two long times, and
 * read and qs flag strings. Every query and delete filters by phone, and most also filter by
 * sender or by no; the list queries put the newest publishertime first.
 */
package com.pelbera.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * 寻车通报
 */
@Table(name="Xctbinfos")
public class DBXctbinfo extends Model{
	@Column(name="phone")
	public String phone;
	@Column(name="no")
	public String no;
	@Column(name="title")
	public String title;
	@Column(name="content")
	public String content;
	@Column(name="sender")
	public String sender;
	/**
	 * Stored as a long, so an int publishertime widens into it without loss.
	 */
	@Column(name="publishertime")
	public long publishertime;
	@Column(name="validdate")
	public long validdate;
	@Column(name="read")
	public String read;
	@Column(name="qs")
	public String qs;
	public DBXctbinfo(){
		super();
	}
	public DBXctbinfo(String phone,String no,String title,String content,String sender,long publishertime,long validdate,String read,
			String qs){
		this.phone=phone;
		this.no=no;
		this.title=title;
		this.content=content;
		this.sender=sender;
		this.publishertime=publishertime;
		this.validdate=validdate;
		this.read=read;
		this.qs=qs;
	}
	// 查寻sender
	public static List<DBXctbinfo> Selectsenderandno(String sender,String phone){
		// Same query as Selectxxctck: every notice from one sender for this phone, newest first.
		return new Select().from(DBXctbinfo.class).where("sender=? and phone=?",sender,phone).orderBy("publishertime DESC").execute();
	}
	// 查寻sender
	public static List<DBXctbinfo> Selectxxctck(String sender,String phone){
		return new Select().from(DBXctbinfo.class).where("sender=? and phone=?",sender,phone).orderBy("publishertime DESC").execute();
	}
	// 按发布时间倒序查寻
	public static List<DBXctbinfo> Selectmaxno(String phone){
		// Index 0 of the result is the latest notice for the phone, and the list is empty when the
		// phone has none.
		return new Select().from(DBXctbinfo.class).where("phone=?",phone).orderBy("publishertime DESC").execute();
	}
	/**
	 * Matches no and phone together, and returns null when no row has both.
	 */
	public static DBXctbinfo Selectno(String no,String phone){
		return new Select().from(DBXctbinfo.class).where("no=? and phone=?",no,phone).executeSingle();
	}
	// 删除no
	public static List<DBXctbinfo> Deleteno(String no,String phone){
		// Removes all rows with this no and phone in one DELETE statement, without loading them
		// first.
		return new Delete().from(DBXctbinfo.class).where("no=? and phone=?",no,phone).execute();
	}
	// 删除sender
	public static List<DBXctbinfo> Deletesender(String sender,String phone){
		// Clears every notice from this sender for the phone in a single statement.
		return new Delete().from(DBXctbinfo.class).where("sender=? and phone=?",sender,phone).execute();
	}
}
