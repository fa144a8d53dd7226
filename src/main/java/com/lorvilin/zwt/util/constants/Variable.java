package com.lorvilin.zwt.util.constants;

/**
 * Shared keys for paging, preference names under the "zwt" node, and SQLite table and column
 * names. The CREATE statements are assembled from these fields at class initialization, so later
 * reassignment of the non-final name fields does not alter the statements.
 */
public class Variable {
	/** 总页数 */
	public static final String TOTALPAGE = "totalPage";
	/** 当前页数 */
	public static final String CURRENTPAGE = "currentPage";
	/** 下一页 */
	public static final String NEXTPAGE = "nextPage";
	/**
	 * 消息过期时长
	 */
	public static final int LENGTH_TIME = 30;

	// ///环境参数
	/** 默认配置文件信息 */
	public static final String NODE = "zwt";
	/** 用户名 */
	public static final String USERNAME = "user_name";
	/** 字体 */
	public static final String FONTSIZE = "font_size";
	/** 无图 */
	public static final String DISPLAY_PIC = "display_pic";
	/** 自动检测 */
	public static final String AUTOCHECK = "auto_check";
	/** 客户端类型 */
	public static final String CLIENTTYLE = "android";
	/** 新闻推送开关 */
	public static final String TUISONG = "tuisong";

	// --菜单数据库参数--//
	/** 表名 */
	public static String T_TABLE_MENU = "t_menu";
	/** 外表ID */
	public static String T_MENU_ID = "id";
	/** 排序 */
	public static String T_MENU_INDEX = "t_index";
	/** 标题 */
	public static String T_MENU_TOPIC_NAME = "topic_name";
	/** 拼音简写 */
	public static String T_MENU_ABBREVIATION = "abbreviation";

	// 创建菜单表
	public static final String TABLEMESSAGESQL = "create table " + T_TABLE_MENU
			+ "(auto_id integer primary key autoincrement,"// id号
			+ "\"" + T_MENU_ID + "\" INTEGER NOT NULL,"
			+ "\"" + T_MENU_INDEX + "\" INTEGER NOT NULL,"
			+ "\"" + T_MENU_TOPIC_NAME + "\" TEXT NOT NULL,"
			+ "\"" + T_MENU_ABBREVIATION + "\" TEXT NOT NULL)";

	// --数据库拼写参数--//
	/** 表名 */
	public static String T_TABLE_NEWS = "t_news";
	/**
	 * t_bander reuses this and the other T_NEWS_* column names, so renaming one of them changes
	 * the schema of both tables.
	 */
	public static String T_NEWS_IMG = "img";
	/**
	 * This column is declared INTEGER NOT NULL in both t_news and t_bander, whereas T_NEWS_TYPE is
	 * TEXT.
	 */
	public static String T_NEWS_NEWSTYPE = "t_news_type";
	/** 发布时间 */
	public static String T_NEWS_TIME = "t_time";
	/** 新闻题目 */
	public static String T_NEWS_TITLE = "t_title";
	/** 来源地址 */
	public static String T_NEWS_URL = "t_url";
	/** 新闻分类 */
	public static String T_NEWS_TYPE = "t_type";
	/** 主ID */
	public static String T_NEWS_NEWSID = "t_news_id";
	/** 多图 */
	public static String T_NEWS_IMGNUM = "t_img_num";
	/** 多图地区编码 */
	public static String T_NEWS_AREA_CODE = "t_img_area_code";
	/** 外表关联ID */
	public static String T_NEWS_NEWID = "t_newid";
	/** 下面评论列表参数 */
	public static String T_NEWS_COMMENTSUM = "t_comment_sum";
	/**
	 * This column exists only in t_news, not in t_bander. Every t_news column is NOT NULL with no
	 * default, so each insert must supply all of them, including this one.
	 */
	public static String T_NEWS_IMGTYPE = "t_img_type";
	/** 标签名称 */
	public static String T_TAG_NAME = "t_tag_name";
	/** 新闻说明 */
	public static String T_NEWS_DESC = "t_desc";

	// 创建新闻表
	public static final String TABLNEWSSQL = "create table " + T_TABLE_NEWS
			+ "(auto_id integer primary key autoincrement,"// id号
			+ "\"" + T_NEWS_IMG + "\" INTEGER NOT NULL,"// 图片路径
			+ "\"" + T_NEWS_NEWSTYPE + "\" INTEGER NOT NULL,"// 新闻类型
			+ "\"" + T_NEWS_TIME + "\" TEXT NOT NULL," + "\"" + T_NEWS_TITLE
			+ "\" TEXT NOT NULL," // 新闻题目
			+ "\"" + T_NEWS_URL + "\" TEXT NOT NULL," // 来源
			+ "\"" + T_NEWS_TYPE + "\" TEXT NOT NULL," // 新闻分类
			+ "\"" + T_NEWS_NEWSID + "\" TEXT NOT NULL," // 主id
			+ "\"" + T_NEWS_IMGNUM + "\" TEXT NOT NULL," // 多图
			+ "\"" + T_NEWS_AREA_CODE + "\" TEXT NOT NULL," // 多图地区编码
			+ "\"" + T_NEWS_NEWID + "\" TEXT NOT NULL," // 外表关联ID
			+ "\"" + T_NEWS_COMMENTSUM + "\" TEXT NOT NULL," // 下面评论列表参数
			+ "\"" + T_NEWS_IMGTYPE + "\" TEXT NOT NULL,"
			+ "\"" + T_TAG_NAME + "\" TEXT NOT NULL," + "\"" + T_NEWS_DESC
			+ "\" TEXT NOT NULL)";// desc

	/*
	 * 启动图序号: 广告标题: 广告类型： 跳转地址:等
	 */
	/** bander表名 */
	public static String T_TABLE_BANDER = "t_bander";
	// 添加启动广告数据库
	public static final String TABBANDERSQL = "create table " + T_TABLE_BANDER
			+ "(auto_id integer primary key autoincrement,"// id号
			+ "\"" + T_NEWS_IMG + "\" INTEGER NOT NULL,"// 图片路径
			+ "\"" + T_NEWS_NEWSTYPE + "\" INTEGER NOT NULL,"// 新闻类型
			+ "\"" + T_NEWS_TIME + "\" TEXT NOT NULL," + "\"" + T_NEWS_TITLE
			+ "\" TEXT NOT NULL," // 新闻题目
			+ "\"" + T_NEWS_URL + "\" TEXT NOT NULL," // 来源
			+ "\"" + T_NEWS_TYPE + "\" TEXT NOT NULL," + "\"" + T_NEWS_DESC
			+ "\" TEXT NOT NULL)";

	// 数据库参数

	/** 数据库名称 */
	public static final String DB_NAME = "menu.db";
	/**
	 * 数据库版本 当数据库版本发生变化的时候就会调用 public void onUpgrade(SQLiteDatabase db, int
	 * oldVersion, int newVersion) 这个方法更新到新的版本，在这个方法中一般可以通过 alter table
	 * 命名进行更新数据库 表，但是对于新数据库的版本时候，，则通过 public void onCreate(SQLiteDatabase db)
	 * 这个方法，需要执行新的表结构
	 */
	public static final int DB_VERSION = 1;
}
