/*
 * Holds the remote score service addresses and the text encoding ScoreManager uses both to encode
 * submitted forms and to decode replies.
 */
package unnamed;

/**
 * 存储服务器相关配置
 * 
 */
public final class ServerConfig {
	//地址服务器端口
	public static String serverUrl = "http://www.scores.example/game/server.php"; 
	//提交分数接接口
	public static String submitUrl = "http://www.scores.example/game/in.php"; 
	//获取排名榜接口
	public static String listUrl = "http://www.scores.example/game/list.php"; 

	public static String encoding = "UTF-8"; //网页编码(一定要与服务器的页面编码一致)
}
