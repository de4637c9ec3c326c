/*
 * Carries one goods entry between the JSON parsers and the list adapter: its identity, name,
 * period, counts, pictures, status and draw-result fields. Counts, codes and the period are kept
 * as the strings received. pid and status are ints, and createtime and ftime are boxed Longs that
 * stay null until set. BannerList fills the banner, scode and prefixed picture fields.
 * BuylogList.parse fills status, mycount and ftime, and parseNews fills the winner fields.
 * MainListViewAdapter reads the name, period, both counts and the picture URL.
 */
package com.talvozo.fx.bean;

public class News extends Base {
	  
	private String goodid;// 商品ID
	private String bannerUrl;
	/**
	 * Holds a full URL when filled by BannerList but a raw path when filled by BuylogList. The
	 * adapter adds the host only when "http" is absent.
	 */
	private String goodPicUrl;// 商品图片URL
	private String goodname;// 商品标题 ,是否用已经编号商品？
	/**
	 * The adapter places this between 第 and 期 in the row title.
	 */
	private String gooddata;// 商品期数
	private String tcount;// 商品总需次数
	/**
	 * Kept as the text given; the adapter shows it after 剩余 without parsing it as a number.
	 */
	private String pcount;// 剩余数量 ，在status为正在进行时候需要
	private String otherid;
	/**
	 * 中奖详情中需要
	 */
	private String winerpic;// 中奖者头像 ， 在status为已结束判断
	private Long createtime;// 获奖时间，在status为已结束判断
	private String ename;// 获奖者昵称， 在status为已结束判断
	private String count;// 参与次数，在status为已结束判断
	private String mycount;// 我的云购次数
	/**
	 * BuylogList.parse sets this to the current time when the JSON value is missing or null.
	 * parseNews, however, reads it with getLong and so needs it to be present.
	 */
	private Long ftime;// 中奖时间
	private String code; // 中奖号码
	private String img1;
	private String img2;
	private String img3;

	private String cdate;
	private String ctime;
	private long cby;
	private int pid;
	/**
	 * BuylogList treats 2 as in-progress and 3 as ended when splitting its lists. The field stays
	 * at 0 if it is never set.
	 */
	private int status;
	
	private String scode;//活动类别


	public String getScode() {
		return scode;
	}

	public void setScode(String scode) {
		this.scode = scode;
	}

	public String getOtherid() {
		return otherid;
	}

	public void setOtherid(String otherid) {
		this.otherid = otherid;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public long getCby() {
		return cby;
	}

	public void setCby(long cby) {
		this.cby = cby;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getMycount() {
		return mycount;
	}

	public void setMycount(String mycount) {
		this.mycount = mycount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getWinerpic() {
		return winerpic;
	}

	public void setWinerpic(String winerpic) {
		this.winerpic = winerpic;
	}

	public Long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Long createtime) {
		this.createtime = createtime;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public Long getFtime() {
		return ftime;
	}

	public void setFtime(Long ftime) {
		this.ftime = ftime;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}

	public String getGoodid() {
		return goodid;
	}

	public void setGoodid(String goodid) {
		this.goodid = goodid;
	}

	public String getGoodPicUrl() {
		return goodPicUrl;
	}

	public void setGoodPicUrl(String goodPicUrl) {
		this.goodPicUrl = goodPicUrl;
	}

	public String getGoodname() {
		return goodname;
	}

	public void setGoodname(String goodname) {
		this.goodname = goodname;
	}

	public String getGooddata() {
		return gooddata;
	}

	public void setGooddata(String gooddata) {
		this.gooddata = gooddata;
	}

	public String getTcount() {
		return tcount;
	}

	public void setTcount(String tcount) {
		this.tcount = tcount;
	}

	public String getPcount() {
		return pcount;
	}

	public void setPcount(String pcount) {
		this.pcount = pcount;
	}
}
