/*
 * Holds one user from the server's getUser reply, with the fields public so fastjson can fill them
 * directly. The getters only read the fields back.
 */
package win.erjiankaoshi.moye;

/**
 * 服务器 getUser 应答中的用户；fastjson 直接填写公有字段
 */
public class UserBean {

	public String name;
	public String password;
	/**
	 * An int, so a reply without vip leaves it at 0.
	 */
	public int vip;
	/**
	 * subject1 to subject10 are plain text fields, filled one per key.
	 */
	public String subject1;
	public String subject2;
	public String subject3;
	public String subject4;
	public String subject5;
	public String subject6;
	public String subject7;
	public String subject8;
	public String subject9;
	public String subject10;
	public String mac;

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public int getVip() {
		return vip;
	}

	public String getSubject1() {
		return subject1;
	}

	public String getSubject2() {
		return subject2;
	}

	public String getSubject3() {
		return subject3;
	}

	public String getSubject4() {
		return subject4;
	}

	public String getSubject5() {
		return subject5;
	}

	public String getSubject6() {
		return subject6;
	}

	public String getSubject7() {
		return subject7;
	}

	public String getSubject8() {
		return subject8;
	}

	public String getSubject9() {
		return subject9;
	}

	public String getSubject10() {
		return subject10;
	}

	public String getMac() {
		return mac;
	}
}
