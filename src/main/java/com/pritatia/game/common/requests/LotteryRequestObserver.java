package com.pritatia.game.common.requests;

import com.pritatia.game.common.responses.LotteryResponse;

/**
 * Receives a request's LotteryResponse when it completes. AvatarActivity implements it.
 */
public interface LotteryRequestObserver {
	void onLotteryRequestCompleted(LotteryResponse response);
}
