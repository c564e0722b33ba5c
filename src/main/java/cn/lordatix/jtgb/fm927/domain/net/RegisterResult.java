package cn.lordatix.jtgb.fm927.domain.net;

/**
 * Same shape as LoginResult: the new user's ID (c, arriving as a Double) and token (t).
 */
public class RegisterResult extends LoginResult {
}
