/*
 * Handles player errors by retrying or reporting failure: onError stores a fixed message and hands
 * off to handleError.
 */
package com.evtalor.threebears.player.plugin.custom;

import com.evtalor.threebears.player.plugin.BasePlugin;

public class VideoErrorPlugin extends BasePlugin {
        private String errorMessage;
        /**
         * Only ever incremented, so on the non-isPlayB path one retry is allowed and every later
         * error reports the message through onUrlResult.
         */
        private int retryCount = 0;
        @Override
        public void createView() {

        }

        @Override
        public int getPriority() {
                return 4;
        }

        @Override
        public void onError(boolean isPlayB) {
                errorMessage = "视频地址失效";
                handleError(isPlayB);

        }

        /**
         * 重试  、 显示错误界面
         * @param isPlayB
         */
        private void handleError (boolean isPlayB) {
                // With isPlayB true the player always retries, whatever the count.
                if (isPlayB) {

                        player.onErrorRetry(true);
                } else {
                        if (retryCount < 1) {
                                retryCount++;
                                player.onErrorRetry(true);
                        } else {
                                player.onUrlResult(false, errorMessage );

                        }
                }


        }
}
