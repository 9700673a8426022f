// Part of the stand-in for the app's backend (see ApiServer): its song, circle, comment, upload and version routes.
package server;

import server.ApiServer.ApiException;
import server.ApiServer.Banner;
import server.ApiServer.Category;
import server.ApiServer.Comment;
import server.ApiServer.Post;
import server.ApiServer.Reply;
import server.ApiServer.Req;
import server.ApiServer.Song;
import server.ApiServer.Upload;
import server.ApiServer.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Categories, banners, songs, the play queue, collections, comments, likes, the circle, uploads and versions. */
final class ContentRoutes {

    private ContentRoutes() {
    }

    static void register(final ApiServer s) {
        s.route("/api/com/cate", r -> {
            List<Object> rows = new ArrayList<>();
            if ("music".equals(r.str("model_alias"))) {
                for (Category c : s.categories) {
                    rows.add(ApiServer.map("id", c.id, "title", c.title, "imgpic", c.imgpic,
                            "imgpic_link", r.link(c.imgpic), "simgpic_link", r.link(c.simgpic)));
                }
            } else if (s.tags.containsKey(r.str("model_alias"))) {
                for (Category c : s.tags.get(r.str("model_alias"))) rows.add(ApiServer.map("id", c.id, "title", c.title));
            }
            return rows;
        });

        s.route("/api/com/banner", r -> {
            List<Banner> place = new ArrayList<>();
            for (Banner b : s.banners) if (b.place.equals(r.str("place"))) place.add(b);
            return ApiServer.page(r, place, b -> ApiServer.map("imgpic_link", r.link(b.imgpic),
                    "app_url", b.appType == 1 ? r.link(b.appUrl) : b.appUrl, "app_type", b.appType));
        });

        s.route("/api/music", r -> ApiServer.page(r, s.filterSort(r, newestFirst(s.songs.values())), x -> s.songRow(r, x)));

        s.route("/api/Com/searchs", r -> {
            String title = r.str("title") == null ? "" : r.str("title").toLowerCase(Locale.ROOT);
            List<Song> found = new ArrayList<>();
            for (Song x : newestFirst(s.songs.values())) if (x.title.toLowerCase(Locale.ROOT).contains(title)) found.add(x);
            return ApiServer.page(r, s.filterSort(r, found), x -> s.songRow(r, x));
        });

        s.route("/api/music/read", r -> {
            Song song = s.songs.get(r.num("id", 0));
            if (song == null) return null;
            User viewer = r.user();
            User a = s.author(song.uid);
            Map<String, Object> info = s.songRow(r, song);
            info.put("intro", song.intro == null ? "" : song.intro);
            Map<String, Object> author = s.userRow(r, a, false);
            int relation = s.relation(viewer, a.id);
            author.put("follow", relation == 1 || relation == 2 ? 1 : 0);
            author.put("is_relation", relation);
            // Up to 6 other songs: the same category first, then the rest of the catalogue.
            List<Object> guess = new ArrayList<>();
            for (int pass = 0; pass < 2; pass++) {
                for (Song x : newestFirst(s.songs.values())) {
                    if (guess.size() < 6 && x != song && (x.category == song.category) == (pass == 0)) guess.add(s.songRow(r, x));
                }
            }
            return ApiServer.map("info", info, "author", author, "guess", guess);
        });

        s.route("/api/music/play", r -> {
            User u = r.needUser();
            Song song = song(s, r.num("music_id", r.num("id", 0)));
            List<Integer> queue = s.queue(u.id);
            queue.remove(Integer.valueOf(song.id));
            queue.add(song.id);
            song.counts++;
            return null;
        });

        s.route("/api/music/playdel", r -> {
            s.queue(r.needUser().id).remove(Integer.valueOf(r.num("id", 0)));
            return null;
        });

        s.route("/api/music/playlist", r -> {
            List<Song> queued = new ArrayList<>();
            for (Integer id : s.queue(r.needUser().id)) if (s.songs.containsKey(id)) queued.add(s.songs.get(id));
            return ApiServer.page(r, queued, x -> {
                Map<String, Object> row = s.songRow(r, x);
                row.put("music_id", x.id);
                return row;
            });
        });

        s.route("/api/member/collect", r -> {
            User u = r.needUser();
            if (r.num("type", 1) != 1) throw new ApiException(400, "参数错误");
            Song song = song(s, r.num("item_id", 0));
            Set<Integer> collected = s.collected(u.id);
            boolean now = !collected.remove(song.id) && collected.add(song.id);
            return ApiServer.ok(now ? "收藏成功" : "已取消收藏", ApiServer.map("collection", now ? 1 : 0));
        });

        s.route("/api/member/collection", r -> {
            User u = r.uidUser();
            if (u == null) return null;
            List<Song> list = new ArrayList<>();
            for (Integer id : s.collected(u.id)) if (s.songs.containsKey(id)) list.add(s.songs.get(id));
            Collections.reverse(list);
            return ApiServer.page(r, s.filterSort(r, list), x -> {
                Map<String, Object> row = s.songRow(r, x);
                row.put("item_id", x.id);
                return row;
            });
        });

        s.route("/api/member/music", r -> {
            User u = r.uidUser();
            if (u == null) return null;
            List<Song> list = new ArrayList<>();
            for (Song x : newestFirst(s.songs.values())) if (x.uid == u.id) list.add(x);
            return ApiServer.page(r, s.filterSort(r, list), x -> s.songRow(r, x));
        });

        s.route("/api/music/down", r -> {
            Song song = song(s, r.num("id", 0));
            if (song.isdown != 1) throw new ApiException(400, "该歌曲不允许下载");
            song.downloads++;
            return r.link(song.video);
        });

        s.route("/api/music/publish", r -> {
            User u = r.needUser();
            Song song = new Song();
            song.title = r.need("title", "请输入歌曲名称");
            song.video = r.str("video");
            if (song.video == null || !s.media.containsKey(song.video)) throw new ApiException(400, "请上传音乐文件");
            song.imgpic = r.str("imgpic");
            if (song.imgpic == null || !s.media.containsKey(song.imgpic)) throw new ApiException(400, "请上传封面图片");
            song.category = r.num("category", 0);
            boolean known = song.category == 0;
            for (Category c : s.categories) known |= c.id == song.category;
            if (!known) throw new ApiException(400, "分类不存在");
            for (Integer id : s.songs.keySet()) song.id = Math.max(song.id, id);
            song.id++;
            song.uid = u.id;
            song.intro = r.str("intro") == null ? "" : r.str("intro");
            song.lyrics = r.str("lyrics") == null ? "" : r.str("lyrics");
            song.isdown = r.num("isdown", 0) == 1 ? 1 : 0;
            song.createTime = ApiServer.now();
            for (Map.Entry<String, String> p : r.params.entrySet()) {
                if (p.getKey().startsWith("tag_")) song.tags.put(p.getKey(), p.getValue());
            }
            s.songs.put(song.id, song);
            return ApiServer.ok("发布成功", ApiServer.map("id", song.id));
        });

        s.route("/api/comment", r -> {
            int type = r.num("type", 1), item = r.num("item_id", 0);
            List<Comment> list = new ArrayList<>();
            for (Comment c : s.comments) if (c.type == type && c.itemId == item) list.add(0, c);
            Reply reply = new Reply();
            reply.headers.put("X-Pagination-Total-Count", String.valueOf(list.size()));
            reply.data = ApiServer.page(r, list, c -> commentRow(s, r, c));
            return reply;
        });

        s.route("/api/comment/add", r -> {
            User u = r.needUser();
            Comment c = new Comment();
            c.type = r.num("type", 0);
            c.itemId = r.num("item_id", 0);
            if (c.type == 1) {
                song(s, c.itemId);
            } else if (c.type != 3 || post(s, c.itemId) == null) {
                throw new ApiException(400, "评论对象不存在");
            }
            c.content = r.need("content", "评论内容不能为空");
            for (Comment x : s.comments) c.id = Math.max(c.id, x.id);
            c.id++;
            c.uid = u.id;
            c.createTime = ApiServer.now();
            s.comments.add(c);
            return ApiServer.ok("评论成功", commentRow(s, r, c));
        });

        s.route("/api/agree/add", r -> {
            User u = r.needUser();
            int type = r.num("type", 0), item = r.num("item_id", 0);
            Set<Integer> agreed = null;
            if (type == 3 && post(s, item) != null) agreed = post(s, item).agreedBy;
            for (Comment c : s.comments) if (type == 4 && c.id == item) agreed = c.agreedBy;
            if (agreed == null) throw new ApiException(400, "点赞对象不存在");
            boolean now = !agreed.remove(u.id) && agreed.add(u.id);
            return ApiServer.ok(now ? "点赞成功" : "已取消点赞", ApiServer.map("agrees", agreed.size(), "is_agree", now ? 1 : 0));
        });

        s.route("/api/circle", r -> {
            List<Post> list = new ArrayList<>(s.posts);
            Collections.reverse(list);
            return ApiServer.page(r, list, p -> postRow(s, r, p));
        });

        s.route("/api/musician/circle", r -> {
            User u = r.uidUser();
            if (u == null) return null;
            List<Post> list = new ArrayList<>();
            for (Post p : s.posts) if (p.uid == u.id) list.add(0, p);
            return ApiServer.page(r, list, p -> postRow(s, r, p));
        });

        s.route("/api/circle/add", r -> {
            User u = r.needUser();
            Post p = new Post();
            p.depict = r.need("depict", "圈子内容不能为空哦");
            p.musicId = r.num("music_id", 0);
            if (p.musicId != 0) song(s, p.musicId);
            if (r.str("imglist") != null) {
                for (String hash : r.str("imglist").split(",")) {
                    if (hash.trim().isEmpty()) continue;
                    if (!s.media.containsKey(hash.trim())) throw new ApiException(400, "图片不存在，请重新上传");
                    p.imglist.add(hash.trim());
                }
            }
            for (Post x : s.posts) p.id = Math.max(p.id, x.id);
            p.id++;
            p.uid = u.id;
            p.createTime = ApiServer.now();
            s.posts.add(p);
            return ApiServer.ok("发布成功", postRow(s, r, p));
        });

        s.route("/files/image/upload", r -> {
            List<Upload> files = new ArrayList<>();
            if (r.files.containsKey("image")) files.addAll(r.files.get("image"));
            if (r.files.containsKey("image[]")) files.addAll(r.files.get("image[]"));
            if (files.isEmpty()) throw new ApiException(400, "请选择图片");
            if (!"multi".equals(r.str("type"))) return s.store(files.get(0).bytes, files.get(0).type);
            List<String> hashes = new ArrayList<>();
            for (Upload f : files) hashes.add(s.store(f.bytes, f.type));
            return hashes;
        });

        s.route("/files/file/upload", r -> {
            List<Upload> files = r.files.get("file");
            if (files == null) throw new ApiException(400, "请选择文件");
            return s.store(files.get(0).bytes, files.get(0).type);
        });

        s.route("/api/com/version", r -> {
            List<Object> versions = new ArrayList<>();
            versions.add(ApiServer.map("version", s.offeredVersion, "file_video_link", r.link(s.updateFileHash)));
            return versions;
        });
    }

    private static List<Song> newestFirst(Iterable<Song> all) {
        List<Song> list = new ArrayList<>();
        for (Song x : all) list.add(x);
        Collections.sort(list, (a, b) -> a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime) : b.id - a.id);
        return list;
    }

    private static Song song(ApiServer s, int id) throws ApiException {
        Song song = s.songs.get(id);
        if (song == null) throw new ApiException(400, "歌曲不存在");
        return song;
    }

    private static Post post(ApiServer s, int id) {
        for (Post p : s.posts) if (p.id == id) return p;
        return null;
    }

    private static Map<String, Object> commentRow(ApiServer s, Req r, Comment c) {
        User a = s.author(c.uid);
        User viewer = r.user();
        return ApiServer.map("id", c.id, "uid", c.uid, "nickname", a.nickname, "head_link", r.link(a.head), "vip", a.vip,
                "content", c.content, "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(c.createTime * 1000)),
                "agrees", c.agreedBy.size(), "is_agree", viewer != null && c.agreedBy.contains(viewer.id) ? 1 : 0);
    }

    /** A circle post row (Bean_shuoshuo.DataBean); the song fields only when a song is attached. */
    private static Map<String, Object> postRow(ApiServer s, Req r, Post p) {
        User a = s.author(p.uid);
        User viewer = r.user();
        List<String> images = new ArrayList<>();
        for (String hash : p.imglist) images.add(r.link(hash));
        int comments = 0;
        for (Comment c : s.comments) if (c.type == 3 && c.itemId == p.id) comments++;
        Map<String, Object> row = ApiServer.map("id", p.id, "uid", p.uid, "nickname", a.nickname, "head_link", r.link(a.head),
                "vip", a.vip, "sex", a.sex, "create_time", p.createTime, "depict", p.depict, "comments", comments,
                "agrees", p.agreedBy.size(), "is_agree", viewer != null && p.agreedBy.contains(viewer.id) ? 1 : 0,
                "is_relation", s.relation(viewer, p.uid), "is_relations", viewer != null && s.isFollowing(p.uid, viewer.id) ? 1 : 0,
                "imglist_link", images, "music_id", 0);
        Song song = s.songs.get(p.musicId);
        if (song != null) {
            Map<String, Object> x = s.songRow(r, song);
            row.put("music_id", song.id);
            row.put("title", song.title);
            row.put("username", x.get("nickname"));
            row.put("imgpic_link", x.get("imgpic_link"));
            row.put("video_link", x.get("video_link"));
            row.put("lyrics", x.get("lyrics"));
            row.put("collection", x.get("collection"));
        }
        return row;
    }
}
