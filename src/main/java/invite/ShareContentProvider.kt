/*
 * Supplies four fixed share channel labels and builds an invite link and a three-line invite
 * message from an invite code.
 */
package invite

object ShareContentProvider {

    private val shareChannels = arrayOf("复制邀请码", "分享到微信", "分享到其他", "面对面邀请")

    fun getShareChannels(): Array<String> {
        return shareChannels
    }

    /**
     * The code is inserted into the query string as given, without encoding.
     */
    fun buildInviteUrl(inviteCode: String): String {
        return "https://www.invite-share.example/share?inviteCode=$inviteCode"
    }

    fun buildInviteMessage(inviteCode: String, inviteUrl: String): String {
        return "我的示例应用邀请码：$inviteCode\n" +
                "填写邀请码注册，一起赢积分！\n" +
                "打开链接下载：$inviteUrl"
    }
}
