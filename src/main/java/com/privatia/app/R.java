package com.privatia.app;

/** 项目资源索引。 */
public final class R {
    private R() {
    }

    /** 应用图标相关资源索引。 */
    public static final class mipmap {
        /** 启动器图标。 */
        public static int ic_launcher = 0x7f080000;
        /** 启动器圆形图标。 */
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {
        }
    }

    /** 图片资源索引。 */
    public static final class drawable {
        /** 活动配图。 */
        public static int activity_boardgame = 0x7f040001;
        public static int activity_coffee = 0x7f040002;
        public static int activity_hiking = 0x7f040003;
        /** 启动器前景图。 */
        public static int ic_launcher_foreground = 0x7f04000a;
        /** 登录页主图。 */
        public static int login_hero = 0x7f04000b;
        /** 女性头像。 */
        public static int profile_female_01 = 0x7f040019;
        public static int profile_female_02 = 0x7f04001a;
        public static int profile_female_03 = 0x7f04001b;
        public static int profile_female_04 = 0x7f04001c;
        public static int profile_female_05 = 0x7f04001d;
        public static int profile_female_06 = 0x7f04001e;
        public static int profile_female_07 = 0x7f04001f;
        public static int profile_female_08 = 0x7f040020;
        public static int profile_female_09 = 0x7f040021;
        public static int profile_female_10 = 0x7f040022;
        /** 男性头像。 */
        public static int profile_male_01 = 0x7f040023;
        public static int profile_male_02 = 0x7f040024;
        public static int profile_male_03 = 0x7f040025;
        public static int profile_male_04 = 0x7f040026;
        public static int profile_male_05 = 0x7f040027;
        public static int profile_male_06 = 0x7f040028;
        public static int profile_male_07 = 0x7f040029;
        public static int profile_male_08 = 0x7f04002a;
        public static int profile_male_09 = 0x7f04002b;
        public static int profile_male_10 = 0x7f04002c;
        /** 推广图。 */
        public static int promo_factory_youth = 0x7f04002d;
        public static int promo_shift_social = 0x7f04002e;
        public static int promo_verified_safe = 0x7f04002f;

        private drawable() {
        }
    }

    /** 颜色资源索引。 */
    public static final class color {
        /** 启动器背景色。 */
        public static int ic_launcher_background = 0x7f020004;

        private color() {
        }
    }

    /** XML 资源索引。 */
    public static final class xml {
        /** 网络安全配置资源。 */
        public static int network_security_config = 0x7f0c0000;

        private xml() {
        }
    }

    /** 字符串资源索引。 */
    public static final class string {
        /** 应用名称。 */
        public static int app_name = 0x7f090001;

        private string() {
        }
    }

    /** 主题资源索引。 */
    public static final class style {
        /** 应用主题。 */
        public static int Theme_PrivaTia = 0x7f0a0008;

        private style() {
        }
    }
}
