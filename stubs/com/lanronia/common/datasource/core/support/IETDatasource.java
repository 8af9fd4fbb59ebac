/* Stand-in for the host IDE's IETDatasource: called members only, plain behaviour (see README). */
package com.lanronia.common.datasource.core.support;

import com.lanronia.common.datasource.core.db.ETLogonModeEnum;

public interface IETDatasource {
	Object getData();
	String getUniqueIdentifier();
	void setUsername(String username);
	void setPassword(String password);
	void setLogonMode(ETLogonModeEnum logonMode);
	void setAutoConnect(boolean autoConnect);
}
