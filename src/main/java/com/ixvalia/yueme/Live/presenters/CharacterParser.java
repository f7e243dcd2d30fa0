package com.ixvalia.yueme.Live.presenters;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns Chinese text into pinyin (lower case, without tones) for sorting and matching city
 * names, e.g. "北京" gives "beijing" and "重庆" gives "chongqing".
 * Characters of the syllable table below get their full syllable; the table holds the
 * characters of Chinese city and province names, with the reading used in place names (长 chang,
 * 重 chong, 厦 xia). Any other common character (GB2312 level 1, which is ordered by pinyin) gets
 * just the initial letter of its syllable. ASCII is kept as it is; anything else is kept
 * unchanged.
 */
public class CharacterParser {

    private static final String[][] SYLLABLES = {
            {"a", "阿"}, {"ai", "爱艾"}, {"an", "安鞍"}, {"ao", "澳"},
            {"ba", "巴八"}, {"bai", "白百"}, {"ban", "版班"}, {"bang", "邦"}, {"bao", "保包宝"},
            {"bei", "北贝"}, {"ben", "本"}, {"bian", "边"}, {"bin", "滨宾"}, {"bo", "博渤"},
            {"bu", "布"},
            {"cang", "沧苍"}, {"chang", "长常昌"}, {"chao", "潮朝"}, {"chen", "郴陈"},
            {"cheng", "成承城"}, {"chi", "赤池"}, {"chong", "重崇"}, {"chu", "楚滁"},
            {"chuan", "川"}, {"chun", "春"}, {"ci", "慈"},
            {"da", "大达"}, {"dai", "岱"}, {"dan", "丹"}, {"dang", "当"}, {"dao", "岛"}, {"de", "德"},
            {"deng", "邓"}, {"di", "迪"}, {"dian", "甸滇"}, {"dong", "东"}, {"du", "都"},
            {"dun", "敦"}, {"duo", "多"},
            {"e", "鄂"}, {"er", "尔二"},
            {"fang", "防方坊"}, {"fei", "肥"}, {"fen", "汾"}, {"feng", "丰凤奉"}, {"fo", "佛"},
            {"fu", "福抚阜富府"},
            {"gan", "赣甘"}, {"gang", "港"}, {"gao", "高"}, {"ge", "格"}, {"gong", "贡"},
            {"gu", "固"}, {"guan", "关"}, {"guang", "广"}, {"gui", "贵桂"},
            {"ha", "哈"}, {"hai", "海"}, {"han", "汉邯韩"}, {"hang", "杭"}, {"hao", "浩"},
            {"he", "和合河鹤菏"}, {"heng", "衡"}, {"hong", "红洪"}, {"hu", "呼湖葫沪"},
            {"hua", "华化"}, {"huai", "淮怀"}, {"huang", "黄"}, {"hui", "惠徽"},
            {"ji", "济吉鸡冀基集"}, {"jia", "嘉佳家"}, {"jian", "建"}, {"jiang", "江"},
            {"jiao", "焦"}, {"jie", "揭"}, {"jin", "金锦晋津"}, {"jing", "京荆景井"},
            {"jiu", "九酒"},
            {"ka", "喀"}, {"kai", "开"}, {"ke", "克"}, {"kou", "口"}, {"kun", "昆"},
            {"la", "拉"}, {"lai", "莱"}, {"lan", "兰"}, {"lang", "廊"}, {"le", "乐"},
            {"li", "丽黎里"}, {"lian", "连廉"}, {"liang", "凉"}, {"liao", "辽聊"}, {"lin", "林临"},
            {"ling", "岭陵"}, {"liu", "柳六"}, {"long", "龙"}, {"lou", "娄"}, {"lu", "鲁泸卢庐"},
            {"luo", "洛罗"},
            {"ma", "马玛"}, {"man", "满"}, {"mao", "茂"}, {"mei", "梅"}, {"men", "门"},
            {"mian", "绵"}, {"ming", "明"}, {"mu", "木牡"},
            {"na", "纳那"}, {"nan", "南"}, {"ning", "宁"},
            {"pan", "攀盘"}, {"ping", "平萍"}, {"pu", "莆濮普"},
            {"qi", "齐七奇祁"}, {"qian", "潜黔千"}, {"qin", "秦钦"}, {"qing", "青清庆"},
            {"qiong", "琼"}, {"qu", "曲衢"}, {"quan", "泉"},
            {"ri", "日"}, {"rong", "容荣"},
            {"sa", "萨"}, {"san", "三"}, {"sha", "沙"}, {"shan", "山汕陕"}, {"shang", "上商"},
            {"shao", "绍韶邵"}, {"shen", "深沈"}, {"shi", "石市十"}, {"shuang", "双"},
            {"shui", "水"}, {"shun", "顺"}, {"si", "四斯"}, {"song", "松"}, {"su", "苏宿"},
            {"sui", "随遂绥"},
            {"tai", "太台泰"}, {"tan", "潭"}, {"tang", "唐"}, {"te", "特"}, {"tian", "天"},
            {"tong", "通铜潼"}, {"tu", "吐"},
            {"wan", "万皖"}, {"wei", "威潍渭"}, {"wen", "温文"}, {"wu", "武乌无芜吴梧五"},
            {"xi", "西锡溪"}, {"xia", "厦夏霞"}, {"xian", "咸仙县"}, {"xiang", "湘襄香乡"},
            {"xiao", "孝"}, {"xin", "新信忻"}, {"xing", "兴邢"}, {"xu", "徐许"}, {"xuan", "宣"},
            {"ya", "雅亚"}, {"yan", "延盐烟雁燕"}, {"yang", "阳扬杨"}, {"yi", "宜伊义依"},
            {"yin", "银"}, {"ying", "营鹰"}, {"yong", "永"}, {"yu", "玉榆渝余禹"},
            {"yuan", "元原"}, {"yue", "岳越粤"}, {"yun", "云运"},
            {"zao", "枣"}, {"zhan", "湛"}, {"zhang", "张章漳"}, {"zhao", "昭肇"}, {"zhen", "镇圳"},
            {"zheng", "郑"}, {"zhong", "中"}, {"zhou", "州舟周"}, {"zhu", "珠株驻"}, {"zhuang", "庄"},
            {"zi", "自淄资"}, {"zun", "遵"}
    };

    /**
     * First characters of each initial letter's block in GB2312 level 1, and the character that
     * ends the level. A character whose code lies from one start up to the next start gets that
     * start's letter.
     */
    private static final String LETTER_STARTS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
    private static final char LEVEL_ONE_END = '座';

    private static CharacterParser instance;

    private final Map<Character, String> spellings = new HashMap<>();
    private final int[] letterStartCodes = new int[LETTER_STARTS.length()];
    private final int levelOneEndCode;

    private CharacterParser() {
        for (String[] syllable : SYLLABLES) {
            String chars = syllable[1];
            for (int i = 0; i < chars.length(); i++) {
                spellings.put(chars.charAt(i), syllable[0]);
            }
        }
        for (int i = 0; i < LETTER_STARTS.length(); i++) {
            letterStartCodes[i] = gbCode(LETTER_STARTS.charAt(i));
        }
        levelOneEndCode = gbCode(LEVEL_ONE_END);
    }

    public static CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * Returns the pinyin of the whole text, syllables joined without separators. Null gives "".
     */
    public String getSpelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        if (chs == null) {
            return "";
        }
        for (int i = 0; i < chs.length(); i++) {
            buffer.append(convert(chs.charAt(i)));
        }
        return buffer.toString();
    }

    private String convert(char ch) {
        if (ch < 128) {
            return String.valueOf(ch);
        }
        String syllable = spellings.get(ch);
        if (syllable != null) {
            return syllable;
        }
        int code = gbCode(ch);
        if (code >= letterStartCodes[0] && code <= levelOneEndCode) {
            for (int i = letterStartCodes.length - 1; i >= 0; i--) {
                if (code >= letterStartCodes[i]) {
                    return String.valueOf(LETTERS.charAt(i));
                }
            }
        }
        return String.valueOf(ch);
    }

    /**
     * The two-byte GB2312 code of a character as an unsigned number, or -1 when the character
     * has none.
     */
    private static int gbCode(char ch) {
        try {
            byte[] bytes = String.valueOf(ch).getBytes("GB2312");
            if (bytes.length < 2) {
                return -1;
            }
            return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        } catch (UnsupportedEncodingException e) {
            return -1;
        }
    }
}
