/*
 * Part of the stand-in of the app's backend server (see BackendServer): accounts and sessions.
 * Logging in (password, SMS code, third party), registering, SMS codes, binding a phone, the
 * password and the profile, the avatar, and avatar frames bought with the user's balance.
 * Every answer is computed from the store and from what the app sent.
 *
 * Sessions: a login action answers the user and leaves a pending login for that user; the app
 * then calls Base/sync with the user's id and gets its uc for the session, once. Base/sync
 * without a user id ends the session its uc names (if any) and hands out a uc for the device.
 * SMS codes are issued per phone (Store.issueSmsCode) and work once.
 */
package backend;

import backend.Api.ApiError;
import backend.Api.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static backend.Store.num;
import static backend.Store.str;

final class UserApi {

    /** A request the server refuses; the message says why. */
    static final int REFUSED = 4003;
    private static final String PHONE = "1[0-9]{10}";
    private static final String PASSWORD = "[a-zA-Z0-9]{6,16}";
    /** How long a checked password allows User/modifyPassword, in seconds. */
    private static final long CHECK_VALID = 600;

    private UserApi() {
    }

    static void register(Api.Router r) {
        r.on("Base/sync", UserApi::sync)
                .on("Base/smsCodeSend", UserApi::smsCodeSend)
                .on("User/getPhone", UserApi::getPhone)
                .on("User/login", UserApi::login)
                .on("User/verifyLogin2", UserApi::verifyLogin)
                .on("User/thirdpartyLogin", UserApi::thirdpartyLogin)
                .on("User/register", UserApi::register)
                .on("User/verifyPhoneUse", UserApi::verifyPhoneUse)
                .on("User/userInfo", UserApi::userInfo)
                .on("User/bindPhone", UserApi::bindPhone)
                .on("User/modifyNickname", UserApi::modifyNickname)
                .on("User/retrievePassword", UserApi::retrievePassword)
                .on("User/checkPassword", UserApi::checkPassword)
                .on("User/modifyPassword", UserApi::modifyPassword)
                .on("User/modifyPassword2", UserApi::modifyPassword2)
                .on("User/setUserInfo", UserApi::setUserInfo)
                .on("User/uploadImage", UserApi::uploadImage)
                .on("User/avatarList", UserApi::avatarList)
                .on("User/setAvatar", UserApi::setAvatar)
                .on("User/userAvatarFrame", UserApi::userAvatarFrame)
                .on("User/recomAvatarFrame", UserApi::recomAvatarFrame)
                .on("User/goodsOrder", UserApi::goodsOrder)
                .on("User/setAvatarFrame", UserApi::setAvatarFrame);
    }

    // ---- sessions ----

    /**
     * UcResponse {uc}. With user_id: the session of a user who has just logged in (a pending
     * login, claimed once). Without: the session uc names ends and the device gets a uc of its own.
     */
    static Object sync(Call c) {
        String userId = c.str("user_id");
        Store.Session s;
        if (userId != null) {
            if (!c.store.claimLogin(userId)) {
                throw new ApiError(Api.NOT_LOGGED_IN, "登录状态已失效，请重新登录");
            }
            s = c.store.newSession(userId);
        } else {
            c.store.endSession(c.uc);
            s = c.store.newSession(null);
        }
        JsonObject d = new JsonObject();
        d.addProperty("uc", s.uc);
        return d;
    }

    /** The user as the app reads it after a login; the login waits for Base/sync. */
    private static JsonObject loggedIn(Call c, JsonObject u, String message) {
        c.store.addLogin(str(u, "id"));
        c.message = message;
        return view(c.store, u);
    }

    /** User: the user as MineApi2 shows it to themself, with the account fields the app reads filled in. */
    static JsonObject view(Store store, JsonObject u) {
        JsonObject v = MineApi2.viewUser(store, u, u);
        v.remove("third_party");
        v.remove("avatar_frames");
        v.addProperty("user_id", str(u, "id"));
        v.addProperty("modified_password", str(u, "password") == null ? "0" : "1");
        JsonObject frame = store.find("avatar_frames", str(u, "avatar_frame_id"));
        v.addProperty("approve_icon", frame == null ? "" : str(frame, "avatar_frame"));
        for (String key : new String[]{"phone", "nickname_color", "approve_title_icon"}) {
            if (str(v, key) == null) {
                v.addProperty(key, "");
            }
        }
        for (String key : new String[]{"modified_nickname", "guide_status", "sign_status"}) {
            if (str(v, key) == null) {
                v.addProperty(key, "0");
            }
        }
        return v;
    }

    // ---- SMS codes and phones ----

    /** CountdownInfo {countdown}: a new code for the phone, kept by the server. */
    static Object smsCodeSend(Call c) {
        String phone = c.need("phone");
        if (!phone.matches(PHONE)) {
            throw new ApiError(REFUSED, "手机号格式不正确");
        }
        c.store.issueSmsCode(phone);
        c.message = "验证码已发送";
        JsonObject d = new JsonObject();
        d.addProperty("countdown", 60);
        return d;
    }

    private static void useCode(Call c, String phone) {
        if (!c.store.useSmsCode(phone, c.str("verify_code"))) {
            throw new ApiError(REFUSED, "验证码错误或已失效");
        }
    }

    static JsonObject byPhone(Store store, String phone) {
        for (JsonObject u : store.all("users")) {
            if (phone != null && phone.equals(str(u, "phone"))) {
                return u;
            }
        }
        return null;
    }

    /** An account by its username, phone or id. */
    private static JsonObject account(Store store, String name) {
        JsonObject u = store.userByName(name);
        if (u == null) {
            u = byPhone(store, name);
        }
        return u != null ? u : store.user(name);
    }

    /** {"data": {"phone"}}: the phone of an account, where its SMS code goes. */
    static Object getPhone(Call c) {
        JsonObject u = account(c.store, c.need("username"));
        if (u == null) {
            throw new ApiError(REFUSED, "账号不存在");
        }
        if (str(u, "phone") == null) {
            throw new ApiError(REFUSED, "该账号未绑定手机号");
        }
        JsonObject phone = new JsonObject();
        phone.addProperty("phone", str(u, "phone"));
        JsonObject d = new JsonObject();
        d.add("data", phone);
        return d;
    }

    /** Succeeds when no account holds the phone yet. */
    static Object verifyPhoneUse(Call c) {
        String phone = c.need("phone");
        if (!phone.matches(PHONE)) {
            throw new ApiError(REFUSED, "手机号格式不正确");
        }
        if (byPhone(c.store, phone) != null) {
            throw new ApiError(REFUSED, "该手机号已被注册");
        }
        c.message = "手机号可用";
        return "";
    }

    // ---- logging in and registering ----

    static Object login(Call c) {
        JsonObject u = account(c.store, c.need("username"));
        if (u == null || str(u, "password") == null || !str(u, "password").equals(c.str("password"))) {
            throw new ApiError(REFUSED, "用户名或密码错误");
        }
        return loggedIn(c, u, "登录成功");
    }

    static Object verifyLogin(Call c) {
        String phone = c.need("username");
        JsonObject u = byPhone(c.store, phone);
        if (u == null) {
            throw new ApiError(REFUSED, "该手机号未注册");
        }
        useCode(c, phone);
        return loggedIn(c, u, "登录成功");
    }

    /** The account of a third-party login; the first login makes one, without a phone. */
    static Object thirdpartyLogin(Call c) {
        String source = c.need("source");
        String key = source + ":" + c.need("source_id");
        for (JsonObject u : c.store.all("users")) {
            if (key.equals(str(u, "third_party"))) {
                return loggedIn(c, u, "登录成功");
            }
        }
        JsonObject u = c.store.createUser(null, null, null);
        u.addProperty("username", str(u, "id"));
        u.addProperty("nickname", source + "用户" + str(u, "id"));
        u.addProperty("third_party", key);
        u.remove("password");
        return loggedIn(c, u, "登录成功");
    }

    static Object register(Call c) {
        String phone = c.need("username");
        String password = c.need("password");
        if (!phone.matches(PHONE)) {
            throw new ApiError(REFUSED, "手机号格式不正确");
        }
        if (byPhone(c.store, phone) != null || c.store.userByName(phone) != null) {
            throw new ApiError(REFUSED, "该手机号已被注册");
        }
        if (!password.matches(PASSWORD)) {
            throw new ApiError(REFUSED, "密码须为6-16位字母或数字");
        }
        useCode(c, phone);
        JsonObject u = c.store.createUser(phone, password, "熊友" + phone.substring(7));
        u.addProperty("phone", phone);
        return loggedIn(c, u, "注册成功");
    }

    // ---- the logged-in user ----

    /** User: the one user_id names, else the logged-in user. */
    static Object userInfo(Call c) {
        String id = c.str("user_id");
        if (id == null) {
            return view(c.store, c.needUser());
        }
        JsonObject u = c.store.user(id);
        if (u == null) {
            throw new ApiError(Api.NOT_FOUND, "用户不存在");
        }
        JsonObject v = view(c.store, u);
        if (!Objects.equals(c.user(), u)) {
            v.remove("phone");
        }
        return v;
    }

    static Object bindPhone(Call c) {
        JsonObject u = c.needUser();
        String phone = c.need("phone");
        JsonObject holder = byPhone(c.store, phone);
        if (holder != null && holder != u) {
            throw new ApiError(REFUSED, "该手机号已被注册");
        }
        useCode(c, phone);
        u.addProperty("phone", phone);
        c.message = "绑定成功";
        return "";
    }

    /** The nickname may be changed once; nicknames are unique. */
    static Object modifyNickname(Call c) {
        JsonObject u = c.needUser();
        String nickname = c.need("nickname").trim();
        if ("1".equals(str(u, "modified_nickname"))) {
            throw new ApiError(REFUSED, "昵称只能修改一次");
        }
        for (JsonObject o : c.store.all("users")) {
            if (o != u && nickname.equals(str(o, "nickname"))) {
                throw new ApiError(REFUSED, "该昵称已被使用");
            }
        }
        u.addProperty("nickname", nickname);
        u.addProperty("modified_nickname", "1");
        c.message = "昵称修改成功";
        return "";
    }

    /** type "5": the games the user likes, comma separated. */
    static Object setUserInfo(Call c) {
        JsonObject u = c.needUser();
        String type = c.need("type");
        String value = Store.str(c.data, "value");
        if (!"5".equals(type)) {
            throw new ApiError(Api.BAD_PARAMS, "参数错误：type");
        }
        u.addProperty("interest_games", value == null ? "" : value);
        return "";
    }

    // ---- passwords ----

    private static String newPassword(Call c) {
        String password = c.need("password");
        if (!password.matches(PASSWORD)) {
            throw new ApiError(REFUSED, "密码须为6-16位字母或数字");
        }
        return password;
    }

    static Object retrievePassword(Call c) {
        String phone = c.need("phone");
        JsonObject u = byPhone(c.store, phone);
        if (u == null) {
            throw new ApiError(REFUSED, "该手机号未注册");
        }
        String password = newPassword(c);
        useCode(c, phone);
        u.addProperty("password", password);
        c.message = "密码重置成功";
        return "";
    }

    /** The old password; right, it lets this session set a new one without a code for a while. */
    static Object checkPassword(Call c) {
        JsonObject u = c.needUser();
        if (!Objects.equals(str(u, "password"), c.str("password"))) {
            throw new ApiError(REFUSED, "原密码错误");
        }
        c.store.markPasswordChecked(c.uc);
        c.message = "验证成功";
        return "";
    }

    /** A first password, or a new one after checkPassword in this session. */
    static Object modifyPassword(Call c) {
        JsonObject u = c.needUser();
        if (str(u, "password") != null && !c.store.passwordChecked(c.uc, CHECK_VALID)) {
            throw new ApiError(REFUSED, "请先验证原密码");
        }
        u.addProperty("password", newPassword(c));
        c.message = "密码设置成功";
        return "";
    }

    /** A new password with the SMS code sent to the user's phone. */
    static Object modifyPassword2(Call c) {
        JsonObject u = c.needUser();
        String phone = str(u, "phone");
        if (phone == null) {
            throw new ApiError(REFUSED, "请先绑定手机号");
        }
        String password = newPassword(c);
        useCode(c, phone);
        u.addProperty("password", password);
        c.message = "密码修改成功";
        return "";
    }

    // ---- avatar ----

    /** Multipart file0: the new avatar; {image}. */
    static Object uploadImage(Call c) {
        JsonObject u = c.needUser();
        Store.Upload file = c.files.get("file0");
        if (file == null || file.bytes.length == 0) {
            throw new ApiError(Api.BAD_PARAMS, "请选择图片");
        }
        String path = c.store.saveUpload(file);
        u.addProperty("image", path);
        c.message = "头像上传成功";
        JsonObject d = new JsonObject();
        d.addProperty("image", path);
        return d;
    }

    /** List<Avatar>: the image library; status "1" marks the user's current avatar. */
    static Object avatarList(Call c) {
        JsonObject u = c.user();
        JsonArray a = new JsonArray();
        for (JsonObject o : c.store.all("avatars")) {
            JsonObject item = o.deepCopy();
            item.addProperty("status", u != null && Objects.equals(str(u, "image"), str(o, "image")) ? "1" : "0");
            a.add(item);
        }
        return a;
    }

    static Object setAvatar(Call c) {
        JsonObject u = c.needUser();
        JsonObject avatar = c.store.find("avatars", c.need("id"));
        if (avatar == null) {
            throw new ApiError(Api.NOT_FOUND, "头像不存在");
        }
        u.addProperty("image", str(avatar, "image"));
        c.message = "头像设置成功";
        return "";
    }

    // ---- avatar frames ----

    private static List<String> ownedFrames(JsonObject u) {
        List<String> ids = new ArrayList<>();
        JsonElement e = u.get("avatar_frames");
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                ids.add(x.getAsString());
            }
        }
        return ids;
    }

    /** List<AvatarFrameItem>: the frames the user owns; is_use "1" on the one worn. */
    static Object userAvatarFrame(Call c) {
        JsonObject u = c.needUser();
        JsonArray a = new JsonArray();
        for (String id : ownedFrames(u)) {
            JsonObject f = c.store.find("avatar_frames", id);
            if (f != null) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("title", str(f, "title"));
                item.addProperty("avatar_frame", str(f, "avatar_frame"));
                item.addProperty("is_use", id.equals(str(u, "avatar_frame_id")) ? "1" : "0");
                a.add(item);
            }
        }
        return a;
    }

    /** List<ShopItem>: the frames on sale that the user does not own yet, paged. */
    static Object recomAvatarFrame(Call c) {
        JsonObject u = c.user();
        List<String> owned = u == null ? new ArrayList<>() : ownedFrames(u);
        return c.page(c.store.where("avatar_frames", f -> !owned.contains(str(f, "id"))), 20);
    }

    /**
     * Buys num of a frame: price x num is taken from the balance its currency names ("1" cookies =
     * the user's currency, else wolf skins = paw); a short balance refuses the order.
     */
    static Object goodsOrder(Call c) {
        JsonObject u = c.needUser();
        JsonObject f = c.store.find("avatar_frames", c.need("id"));
        if (f == null) {
            throw new ApiError(Api.NOT_FOUND, "商品不存在");
        }
        long count = Math.max(1, c.num("num", 1));
        if (ownedFrames(u).contains(str(f, "id"))) {
            throw new ApiError(REFUSED, "你已拥有该头像框");
        }
        boolean cookies = "1".equals(str(f, "currency"));
        String balance = cookies ? "currency" : "paw";
        long cost = num(f, "price") * count;
        if (num(u, balance) < cost) {
            throw new ApiError(REFUSED, cookies ? "饼干不足，购买失败" : "狼皮不足，购买失败");
        }
        Store.bump(u, balance, -cost);
        JsonArray owned = u.has("avatar_frames") ? u.getAsJsonArray("avatar_frames") : new JsonArray();
        owned.add(str(f, "id"));
        u.add("avatar_frames", owned);
        c.message = "购买成功";
        return "";
    }

    static Object setAvatarFrame(Call c) {
        JsonObject u = c.needUser();
        String id = c.need("id");
        if (!ownedFrames(u).contains(id)) {
            throw new ApiError(REFUSED, "你还没有这个头像框");
        }
        u.addProperty("avatar_frame_id", id);
        c.message = "佩戴成功";
        return "";
    }
}
