// Stand-in for the audience-measurement SDK (not served by Maven Central): the parameters of one hit.
package com.at;

public class ATParams {

	public enum clicType {
		action
	}

	private final StringBuilder _params = new StringBuilder();

	public void setPage(String page) {
		_params.append("&page=").append(page);
	}

	public void xt_click(String level2, String name, clicType type) {
		_params.append("&click=").append(type.name()).append("&page=").append(name).append("&level2=").append(level2);
	}

	/** Queues the hit until ATTag.sendNow; nothing is queued before ATTag.init. */
	public void xt_sendTag() {
		if (ATTag.sInstance != null)
			ATTag.sQueue.add(ATTag.sInstance._hitUrl + _params);
	}
}
