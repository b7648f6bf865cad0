package com.bbn.login;

interface IRemoting {
	void writeSharePrefrenceLockEnable(boolean enable);
}
