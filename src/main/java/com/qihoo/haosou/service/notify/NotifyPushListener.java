/*
 * Groups the notify push handlers under PushMessageListener without adding methods.
 */
package com.qihoo.haosou.service.notify;

import com.qihoo.haosou._public.push.PushMessageListener;

public interface NotifyPushListener extends PushMessageListener{

}
