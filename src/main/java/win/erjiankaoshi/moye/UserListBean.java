/*
 * Top-level shape of the getUser reply; the list stays null if the reply lacks userList.
 */
package win.erjiankaoshi.moye;

import java.util.List;

/**
 * 服务器 getUser 的应答中的用户列表
 */
public class UserListBean {

	public List<UserBean> userList;

	public List<UserBean> getUserList() {
		return userList;
	}
}
