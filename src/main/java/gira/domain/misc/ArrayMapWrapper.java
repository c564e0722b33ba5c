package gira.domain.misc;

/**
 * 服务器返回的用户列表的包装（附近用户、组内用户）
 */
public class ArrayMapWrapper {
}
