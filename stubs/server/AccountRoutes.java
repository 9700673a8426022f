// Part of the stand-in for the app's backend (see ApiServer): its account, profile, follow, message and feedback routes.
package server;

import server.ApiServer.ApiException;
import server.ApiServer.Area;
import server.ApiServer.Message;
import server.ApiServer.Reply;
import server.ApiServer.Req;
import server.ApiServer.Suggestion;
import server.ApiServer.Token;
import server.ApiServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Tokens, codes, sign-in, the profile, follows, messages, areas, feedback and account cancellation. */
final class AccountRoutes {

    private static final String AGREEMENT = "<p>《源音塘账号注销协议》</p><p>注销后，账号的个人资料、关注与粉丝、收藏和播放列表将被删除且无法恢复，"
            + "绑定的手机号、邮箱和第三方账号将被解除。已发布的作品和动态将显示为已注销用户。</p>";

    private AccountRoutes() {
    }

    static void register(final ApiServer s) {
        s.route("/api/com/auth", r -> {
            String token = s.newToken(0);
            return ApiServer.map("accesstoken", token, "expire", s.tokens.get(token).expire);
        });

        s.route("/api/com/code", r -> {
            String type = r.need("type", "参数错误");
            String mobile = mobile(r.str("mobile"));
            if (type.equals("reg")) {
                if (s.userByMobile(mobile) != null) throw new ApiException(400, "该手机号已注册");
            } else if (!type.equals("sms")) {
                throw new ApiException(400, "参数错误");
            }
            makeCode(s, type, mobile);
            return ApiServer.ok("验证码已发送", "");
        });

        s.route("/api/member/code", r -> {
            User u = r.needUser();
            String type = r.need("type", "参数错误");
            String target;
            if (type.equals("pwd") || type.equals("unbind")) {
                if (u.mobile == null) throw new ApiException(400, "未绑定手机号");
                target = u.mobile;
            } else if (type.equals("bind")) {
                target = mobile(r.str("mobile"));
                User other = s.userByMobile(target);
                if (other != null && other != u) throw new ApiException(400, "该手机号已被绑定");
            } else {
                throw new ApiException(400, "参数错误");
            }
            makeCode(s, type, target);
            return ApiServer.ok("验证码已发送", "");
        });

        s.route("/api/com/email", r -> {
            User u = r.needUser();
            String type = r.need("type", "参数错误");
            String target;
            if (type.equals("pwd") || type.equals("unbind")) {
                if (u.email == null) throw new ApiException(400, "未绑定邮箱");
                target = u.email;
            } else if (type.equals("bind")) {
                target = email(r.str("email"));
                User other = s.userByEmail(target);
                if (other != null && other != u) throw new ApiException(400, "该邮箱已被绑定");
            } else {
                throw new ApiException(400, "参数错误");
            }
            makeCode(s, type, target);
            return ApiServer.ok("验证码已发送", "");
        });

        s.route("/api/user/login", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            User u = s.userByMobile(mobile);
            if ("sms".equals(r.str("type"))) {
                String key = checkCode(s, "sms", mobile, r.str("code"));
                if (u == null) throw new ApiException(400, "该手机号未注册");
                s.codes.remove(key);
            } else if (u == null || u.password == null || !u.password.equals(r.str("password"))) {
                throw new ApiException(400, "手机号或密码错误");
            }
            return signIn(s, r, u);
        });

        s.route("/api/user/binds", r -> {
            String openid = r.need("openid", "参数错误");
            int type = r.num("type", 0);
            for (User u : s.users.values()) {
                if (openid.equals(openid(u, type))) return signIn(s, r, u);
            }
            Reply reply = new Reply();
            reply.code = 0;
            reply.msg = "未绑定";
            return reply;
        });

        s.route("/api/user/bind", r -> {
            String mobile = mobile(r.str("mobile"));
            String openid = r.need("openid", "参数错误");
            int type = r.num("type", 0);
            if (type < 1 || type > 3) throw new ApiException(400, "参数错误");
            String key = checkCode(s, "sms", mobile, r.str("code"));
            for (User other : s.users.values()) {
                if (openid.equals(openid(other, type)) && !mobile.equals(other.mobile)) throw new ApiException(400, "该账号已绑定其他手机号");
            }
            User u = s.userByMobile(mobile);
            String nickname = r.str("nickname") == null ? "用户" + mobile.substring(7) : r.str("nickname");
            if (u == null) {
                u = newUser(s, mobile, null, nickname);
                u.sex = r.num("sex", 0);
                if (r.str("head") != null) u.head = r.str("head");
            }
            setBind(u, type, openid, nickname);
            s.codes.remove(key);
            return signIn(s, r, u);
        });

        s.route("/api/user/reg", r -> {
            String mobile = mobile(r.str("mobile"));
            String password = password(r.str("password"));
            String key = checkCode(s, "reg", mobile, r.str("code"));
            if (s.userByMobile(mobile) != null) throw new ApiException(400, "该手机号已注册");
            newUser(s, mobile, password, "用户" + mobile.substring(7));
            s.codes.remove(key);
            return ApiServer.ok("注册成功", "");
        });

        s.route("/api/user/password", r -> changePassword(s, r, r.needUser().mobile));
        s.route("/api/user/epassword", r -> changePassword(s, r, r.needUser().email));

        s.route("/api/member/bindMobile", r -> {
            User u = r.needUser();
            String oldKey = checkOld(s, r, u);
            String mobile = mobile(r.str("mobile"));
            String key = checkCode(s, "bind", mobile, r.str("code"));
            User other = s.userByMobile(mobile);
            if (other != null && other != u) throw new ApiException(400, "该手机号已被绑定");
            u.mobile = mobile;
            s.codes.remove(oldKey);
            s.codes.remove(key);
            return null;
        });

        s.route("/api/member/bindEmail", r -> {
            User u = r.needUser();
            String oldKey = checkOld(s, r, u);
            String email = email(r.str("email"));
            String key = checkCode(s, "bind", email, r.str("code"));
            User other = s.userByEmail(email);
            if (other != null && other != u) throw new ApiException(400, "该邮箱已被绑定");
            u.email = email;
            s.codes.remove(oldKey);
            s.codes.remove(key);
            return null;
        });

        s.route("/api/member/logbind", r -> {
            User u = r.needUser();
            String openid = r.need("openid", "参数错误");
            int type = r.num("type", 0);
            if (type < 1 || type > 3) throw new ApiException(400, "参数错误");
            for (User other : s.users.values()) {
                if (other != u && openid.equals(openid(other, type))) throw new ApiException(400, "该账号已绑定其他用户");
            }
            setBind(u, type, openid, r.str("nickname") == null ? "" : r.str("nickname"));
            return ApiServer.ok("绑定成功", "");
        });

        s.route("/api/member/unbind", r -> {
            User u = r.needUser();
            int type = r.num("type", 0);
            if (type < 1 || type > 3) throw new ApiException(400, "参数错误");
            if (openid(u, type) == null) throw new ApiException(400, "未绑定该账号");
            setBind(u, type, null, null);
            return ApiServer.ok("解绑成功", "");
        });

        s.route("/api/musician/info", r -> {
            User viewer = r.user();
            User u = r.uidUser();
            if (u == null) return null;
            Map<String, Object> row = s.userRow(r, u, viewer == u);
            row.put("is_relation", s.relation(viewer, u.id));
            return row;
        });

        s.route("/api/member/profile", r -> {
            User u = r.needUser();
            String nickname = r.params.get("nickname");
            if (nickname != null) {
                if (nickname.trim().isEmpty()) throw new ApiException(400, "昵称不能为空");
                u.nickname = nickname.trim();
            }
            if (r.params.containsKey("signature")) u.signature = r.params.get("signature").trim();
            u.sex = r.num("sex", u.sex) == 1 ? 1 : 0;
            int province = r.num("province", u.province), city = r.num("city", u.city);
            if (province != u.province || city != u.city) {
                Area p = null;
                for (Area a : s.areas) if (a.id == province) p = a;
                boolean cityInProvince = false;
                if (p != null) for (Area c : p.sons) cityInProvince |= c.id == city;
                if (!cityInProvince) throw new ApiException(400, "地区选择有误");
                u.province = province;
                u.city = city;
            }
            return ApiServer.ok("修改成功", "");
        });

        s.route("/api/member/follow", r -> {
            User u = r.needUser();
            int to = r.num("to_id", 0);
            if (!s.users.containsKey(to)) throw new ApiException(400, "用户不存在");
            if (to == u.id) throw new ApiException(400, "不能关注自己");
            Set<Integer> following = s.following(u.id);
            boolean now = !following.remove(to) && following.add(to);
            return ApiServer.ok(now ? "关注成功" : "已取消关注", ApiServer.map("is_relation", s.relation(u, to)));
        });

        s.route("/api/member/attention", r -> {
            List<Integer> ids = new ArrayList<>(s.following(r.needUser().id));
            Collections.reverse(ids);
            return fanRows(s, r, ids);
        });

        s.route("/api/member/fans", r -> {
            User u = r.needUser();
            List<Integer> ids = new ArrayList<>();
            for (Integer id : s.users.keySet()) if (s.isFollowing(id, u.id)) ids.add(id);
            return fanRows(s, r, ids);
        });

        s.route("/api/member/letter", r -> {
            User u = r.needUser();
            List<Message> mine = new ArrayList<>();
            for (Message m : s.messages) if (m.uid == 0 || m.uid == u.id) mine.add(m);
            Collections.reverse(mine);
            Object page = ApiServer.page(r, mine, m -> ApiServer.map("id", m.id, "status", m.status, "title", m.title,
                    "yyt_time", m.yytTime, "content", m.content));
            return page.equals("") ? new ArrayList<Object>() : page;
        });

        s.route("/api/com/area", r -> {
            List<Object> rows = new ArrayList<>();
            for (Area p : s.areas) {
                List<Object> sons = new ArrayList<>();
                for (Area c : p.sons) sons.add(ApiServer.map("id", c.id, "name", c.name));
                rows.add(ApiServer.map("id", p.id, "name", p.name, "sons", sons));
            }
            return rows;
        });

        s.route("/api/member/suggest", r -> {
            User u = r.user();
            Suggestion sg = new Suggestion();
            sg.uid = u == null ? 0 : u.id;
            sg.content = r.need("content", "请输入反馈内容");
            sg.createTime = ApiServer.now();
            s.suggestions.add(sg);
            return ApiServer.ok("感谢您的反馈", "");
        });

        s.route("/api/member/cancelCode", r -> {
            User u = r.needUser();
            if (u.mobile == null) throw new ApiException(400, "未绑定手机号");
            makeCode(s, "cancel", u.mobile);
            return ApiServer.ok("验证码已发送", "");
        });

        s.route("/api/member/cancelCheck", r -> {
            User u = r.needUser();
            s.codes.remove(checkCode(s, "cancel", u.mobile, r.str("code")));
            s.cancelSteps.put(u.id, 1);
            return ApiServer.map("is_auth", u.isAuth == 3, "agreement", AGREEMENT);
        });

        s.route("/api/member/cancelIdentity", r -> {
            User u = r.needUser();
            if (!s.cancelSteps.containsKey(u.id)) throw new ApiException(400, "请先验证手机号");
            String name = r.need("name", "请输入姓名");
            String idcard = r.need("idcard", "请输入正确的身份证号");
            boolean ok = u.idcard != null ? u.idcard.equalsIgnoreCase(idcard) && (u.realname == null || u.realname.equals(name))
                    : validIdCard(idcard);
            if (!ok) throw new ApiException(400, "身份信息不匹配");
            s.cancelSteps.put(u.id, 2);
            return ApiServer.map("agreement", AGREEMENT);
        });

        s.route("/api/member/cancel", r -> {
            User u = r.needUser();
            if (r.num("type", 0) != 1) throw new ApiException(400, "参数错误");
            Integer step = s.cancelSteps.get(u.id);
            if (step == null || (u.isAuth == 3 && step < 2)) throw new ApiException(400, "请先完成验证");
            s.users.remove(u.id);
            s.cancelSteps.remove(u.id);
            s.follows.remove(u.id);
            for (Set<Integer> f : s.follows.values()) f.remove(u.id);
            s.collections.remove(u.id);
            s.playQueues.remove(u.id);
            for (Token t : s.tokens.values()) if (t.uid == u.id) t.uid = 0;
            return ApiServer.ok("账号已注销", "");
        });
    }

    static String makeCode(ApiServer s, String purpose, String target) {
        String code = String.valueOf(1000 + s.random.nextInt(9000));
        s.codes.put(purpose + ":" + target, code);
        s.lastCodes.put(target, code);
        // The code is only printed and kept in the maps here; nothing delivers it to the phone or
        // mailbox, as the real service does.
        System.out.println("[code] " + purpose + " " + target + " -> " + code);
        return code;
    }

    /** Checks a code against the one made for purpose and target; returns its key so the caller can use it up. */
    static String checkCode(ApiServer s, String purpose, String target, String code) throws ApiException {
        String key = purpose + ":" + target;
        String want = s.codes.get(key);
        if (want == null || code == null || !want.equals(code.trim())) throw new ApiException(400, "验证码错误");
        return key;
    }

    /** bindMobile / bindEmail: "uncode" is the unbind code sent to the old phone (type sms) or e-mail (type email). */
    private static String checkOld(ApiServer s, Req r, User u) throws ApiException {
        String old = "email".equals(r.str("type")) ? u.email : u.mobile;
        try {
            return checkCode(s, "unbind", old, r.str("uncode"));
        } catch (ApiException e) {
            throw new ApiException(400, "原验证码错误");
        }
    }

    private static Object changePassword(ApiServer s, Req r, String target) throws ApiException {
        String password = password(r.str("password"));
        if (!password.equals(r.str("confirm"))) throw new ApiException(400, "两次输入的密码不一致");
        s.codes.remove(checkCode(s, "pwd", target, r.str("code")));
        r.needUser().password = password;
        return ApiServer.ok("密码修改成功", "");
    }

    /** Ties the user to the request's token; data = the user object plus the token's expiry, top-level id and nickname. */
    static Reply signIn(ApiServer s, Req r, User u) throws ApiException {
        Token t = s.tokens.get(r.token);
        if (t == null) {
            if (r.token.isEmpty()) throw new ApiException(400, "请稍后重试");
            t = new Token();
            t.expire = ApiServer.now() + 30L * 24 * 3600;
            s.tokens.put(r.token, t);
        }
        t.uid = u.id;
        Map<String, Object> data = s.userRow(r, u, true);
        data.put("expire", t.expire);
        Reply reply = new Reply();
        reply.msg = "登录成功";
        reply.data = data;
        reply.extra.put("id", u.id);
        reply.extra.put("nickname", u.nickname);
        return reply;
    }

    private static User newUser(ApiServer s, String mobile, String password, String nickname) {
        User u = new User();
        for (Integer id : s.users.keySet()) u.id = Math.max(u.id, id);
        u.id++;
        u.mobile = mobile;
        u.password = password;
        u.nickname = nickname;
        u.signature = "";
        u.head = s.defaultHeadHash;
        u.back = s.defaultBackHash;
        s.users.put(u.id, u);
        return u;
    }

    private static Object fanRows(ApiServer s, Req r, List<Integer> ids) {
        return ApiServer.page(r, ids, id -> {
            User f = s.users.get(id);
            return ApiServer.map("id", f.id, "nickname", f.nickname, "head_link", r.link(f.head),
                    "signature", f.signature, "sex", f.sex, "vip", f.vip);
        });
    }

    private static String openid(User u, int type) {
        return type == 1 ? u.wxOpenid : type == 2 ? u.qqOpenid : type == 3 ? u.xlOpenid : null;
    }

    private static void setBind(User u, int type, String openid, String nickname) {
        if (type == 1) {
            u.wxOpenid = openid;
            u.wxbind = nickname;
        } else if (type == 2) {
            u.qqOpenid = openid;
            u.qqbind = nickname;
        } else {
            u.xlOpenid = openid;
            u.xlbind = nickname;
        }
    }

    private static String mobile(String v) throws ApiException {
        if (v == null || !v.matches("1\\d{10}")) throw new ApiException(400, "请输入正确的手机号");
        return v;
    }

    private static String email(String v) throws ApiException {
        if (v == null || !v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiException(400, "请输入正确的邮箱");
        return v;
    }

    private static String password(String v) throws ApiException {
        if (v == null || v.length() < 6 || v.length() > 16) throw new ApiException(400, "密码长度必须在6~16位之间");
        return v;
    }

    /** An 18-character ID number: 17 digits and a check character (digit or X) computed from them. */
    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return Character.toUpperCase(id.charAt(17)) == "10X98765432".charAt(sum % 11);
    }
}
