package com.braderix.login;

/**
 * 第三方登录的抽象实现
 */
public abstract class ThirdPartLoginWay extends LoginWay {
}
