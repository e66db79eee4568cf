/*
 * Holds the built-in list of web channels that the in-app page reader can open, each describing
 * how to reach, search and read its pages. getCatagoryInfo fills this object's list with seven
 * fixed channels, while createPasteIcon yields a one-entry list holding a bare 粘贴链接 item. For a
 * chosen item, getUrl gives the page to open and getPrefixList gives the item-page URL prefixes.
 * Its script is a javascript: URL that gathers page fields into a data object and passes the JSON
 * string to window.HTMLOUT.showHTML. Items are inner-class instances, so each keeps a reference to
 * the info object that created it.
 */
package com.meldaren.recommandationapp.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 抓取频道列表。
 */
public class SpiderCatagoryInfo implements Serializable {
	/**
	 * getUrl replaces this placeholder in searchUrl with the encoded keyword. A template without
	 * the placeholder comes back from replace unchanged.
	 */
	public static final String replaceKeyWord = "{{keyword}}";

    /**
     * Neither getCatagoryInfo nor createPasteIcon sets this, so it stays null on objects built by
     * them.
     */
    public String name;
    /**
     * Null until getCatagoryInfo or createPasteIcon assigns a new list.
     */
    public ArrayList<SpiderChannelItem> list;

    /**
     * 加载内置频道列表
     */
    public SpiderCatagoryInfo getCatagoryInfo() {
    	// Replaces any earlier list rather than appending to it, so calling this twice still
    	// leaves exactly seven channels. name is left untouched, and the method returns this for
    	// chaining.
    	list = new ArrayList<SpiderChannelItem>();
    	
    	// Each channel follows the same steps: a new inner item, the shared genre 默认, an entry
    	// page, a search template, '|'-separated item prefixes, then its script.
    	SpiderChannelItem item_taobao = new SpiderChannelItem();
    	item_taobao.name = "淘宝";
    	item_taobao.genre = "默认";
    	item_taobao.icon = "http://img.sample-app.example/spider/NDXr130KT93b.jpeg";
    	item_taobao.entryUrl = "http://m.taobao.com";
    	item_taobao.searchUrl = "http://s.m.taobao.com/h5?q={{keyword}}";
    	item_taobao.itemUrlPrefix = "http://h5.m.taobao.com/awp/core/detail.htm|https://detail.m.tmall.com/item.htm";
    	// Reads the item id from the 'id=' query parameter and prefixes it to form sourceId. It
    	// then picks one of two page layouts by location.host. Image URLs lose their size suffix
    	// such as _490x490q50s150.jpg, and relative '//' URLs get 'https:' prepended.
    	item_taobao.script = "javascript:var data={categoryId:10030,image:[],sourceName:'淘宝'};var args=window.location.search.substr(1).split('&');args.forEach(function(arg){if(arg.substr(0,3)=='id='){data.taobaoId=parseInt(arg.substr(3));}});if(data.taobaoId){data.sourceId='tb_'+data.taobaoId;}if(location.host=='h5.m.taobao.com'){data.name=$('.dtif-h').text();$('.dt-slct-ul img').forEach(function(item){var iu=item.src.replace('_490x490q50s150.jpg','');if(iu.indexOf('/tps/')>=0){iu=item.getAttribute('dataimg').replace('_490x490q50s150.jpg','');};data.image.push(iu);});data.price=$('#item-price-line ins').text();}else if(location.host=='detail.m.tmall.com'){data.name=document.querySelector('#s-title h1').innerText;var imgs=document.querySelectorAll('#s-showcase .item img');for(i=0;i<imgs.length;i++){var item=imgs.item(i);if(item.src){data.image.push(item.src.replace('_480x480q50.jpg',''));}else{var iu=item.getAttribute('data-src').replace('_480x480q50.jpg','');if(iu.substr(0,2)=='//'){iu='https:'+iu;};data.image.push(iu);}};data.price=document.querySelector('.mui-price').innerText;}window.HTMLOUT.showHTML(JSON.stringify(data));";
    	list.add(item_taobao);
    	
    	SpiderChannelItem item_jd = new SpiderChannelItem();
    	item_jd.name = "京东";
    	item_jd.genre = "默认";
    	item_jd.icon = "http://img.sample-app.example/spider/wdRl2XPi3Huw.png";
    	item_jd.entryUrl = "http://m.jd.com/";
    	item_jd.searchUrl = "http://m.jd.com/ware/search.action?keyword={{keyword}}";
    	item_jd.itemUrlPrefix = "http://item.m.jd.com/product/|http://item.m.jd.com/ware/view.action";
    	// Takes the id either from the wareId query parameter or from the path segment after
    	// /product/. Name and price are trimmed with a whitespace regex. The comma-separated value
    	// of #imgs becomes the image list, skipping empty pieces.
    	item_jd.script = "javascript:var data={categoryId:10030,image:[],sourceName:'京东'};if(location.pathname=='/ware/view.action'){var args=window.location.search.substr(1).split('&');args.forEach(function(arg){if(arg.substr(0,7)=='wareId='){data.jdId=parseInt(arg.substr(7));data.sourceId='jd_'+data.jdId;}});}else if(location.pathname.substr(0,9)=='/product/'){data.jdId=parseInt(location.pathname.split('/')[2].split('.')[0]);data.sourceId='jd_'+data.jdId;}data.name=$('#title a').text();if(data.name.indexOf('京东自营')>=0){data.name=data.name.replace('京东自营','').replace(/(^\\\\s*)|(\\\\s*$)/g,'');}data.price=$('#price').text().replace(/(^\\\\s*)|(\\\\s*$)/g,'');$('#imgs').attr('value').split(',').forEach(function(img){if(img!=''){data.image.push(img);}});window.HTMLOUT.showHTML(JSON.stringify(data));";
    	list.add(item_jd);
    	
    	SpiderChannelItem item_dz = new SpiderChannelItem();
    	item_dz.name = "大众点评";
    	item_dz.genre = "默认";
    	item_dz.icon = "http://img.sample-app.example/spider/JiVPVUqd9F2u.png";
    	item_dz.entryUrl = "http://m.dianping.com/";
    	item_dz.searchUrl = "http://m.dianping.com/shoplist/2/search?keyword={{keyword}}";
    	item_dz.itemUrlPrefix = "http://m.dianping.com/shop/";
    	// Takes the id from the second path segment. Images come from the gallery when it has any,
    	// otherwise from the single shop picture, with the '(120c90)' size token swapped for
    	// '(800x600)'.
    	item_dz.script = "javascript:var data={categoryId:10011,image:[],sourceName:'大众点评'};data.dpId=parseInt(location.pathname.split('/')[2]);data.sourceId='dp_'+data.dpId;data.name=document.querySelector('.shop-name').innerText;data.price=document.querySelector('.price').innerText;if(document.querySelectorAll('.new_pic img').length>0){var imgs=document.querySelectorAll('.new_pic img');for(i=0;i<imgs.length;i++){var img=imgs.item(i);data.image.push(img.src.replace('(120c90)','(800x600)'));};}else if(document.querySelector('.shop-info .pic img')!=null){data.image.push(document.querySelector('.shop-info .pic img').src.replace('(120c90)','(800x600)'));}if(document.querySelector('.info-address a')!=null){data.address=document.querySelector('.info-address a').innerText;}window.HTMLOUT.showHTML(JSON.stringify(data));";
    	list.add(item_dz);
    	
    	SpiderChannelItem item_mt = new SpiderChannelItem();
    	item_mt.name = "美团";
    	item_mt.genre = "默认";
    	item_mt.icon = "http://img.sample-app.example/spider/7Kb06qsw4UFT.jpeg";
    	item_mt.entryUrl = "http://i.meituan.com/";
    	item_mt.searchUrl = "http://i.meituan.com/s?w={{keyword}}";
    	item_mt.itemUrlPrefix = "http://i.meituan.com/poi/|http://i.meituan.com/deal/";
    	// Tells two page kinds apart by path. /poi pages take the head image plus at most four
    	// pictures from data-pics. /deal pages override categoryId and take at most five pictures
    	// from the header element.
    	item_mt.script = "javascript:var data={categoryId:10011,image:[],sourceName:'美团'};if(location.pathname.substr(0,4)=='/poi'){data.mtpId=parseInt(location.pathname.split('/')[2]);data.sourceId='mtp_'+data.mtpId;\\tdata.name=$('h1.dealcard-brand').text();data.image.push($('.headimg img').attr('src'));data.image = data.image.concat($('#deal>div>div').attr('data-pics').split(',').slice(0,4));data.address=$('#deal-list h6 a').text().replace('\u29bf ','');$('#poi-summary h6').forEach(function(item){if($(item).text()=='门店介绍'){data.summary=$(item).next().text().replace(/(^\\\\s*)|(\\\\s*$)/g,'');}});}if(location.pathname.substr(0,5)=='/deal'){data.categoryId=10030;data.mtdId=parseInt(location.pathname.split('.')[0].split('/')[2]);data.sourceId='mpd_'+data.mtdId;\\tdata.name=$('h1.title').text()+' 团购';data.subtitle=$('h1.title').next().text().replace(/(^\\\\s*)|(\\\\s*$)/g,'');data.image=$('.toutu').data('pics').split(',').slice(0,5);data.price=$('.price strong').text()+'元';data.address=$('.merchant .address').text();}window.HTMLOUT.showHTML(JSON.stringify(data));";
    	list.add(item_mt);
    	
    	SpiderChannelItem item_db = new SpiderChannelItem();
    	item_db.name = "豆瓣";
    	item_db.genre = "默认";
    	item_db.icon = "http://img.sample-app.example/spider/cPyKfmYqDpyw.png";
    	item_db.entryUrl = "http://m.douban.com/";
    	item_db.searchUrl = "http://m.douban.com/movie/subject|http://m.douban.com/book/subject";
    	item_db.itemUrlPrefix = "http://h5.m.taobao.com/awp/core/detail.htm|https://detail.m.tmall.com/item.htm";
    	// Takes the id as index 5 of the query-less URL split on '/'; for a path
    	// /movie/subject/ID/ that is ID. On movie pages it walks the '/'-separated meta text.
    	// Items before the (导演) entry become genres unless they end in 分钟. The director entry sets
    	// step to 1, and later items not ending in 上映 become casts.
    	item_db.script = "javascript:var data = {sourceName:'豆瓣'};data.doubanId=location.href.split('?')[0].split('/')[5];data.sourceId='db_'+data.doubanId;data.name=$('h1.title').text();data.image=[$('.subject-info > .right > img').attr('src').replace('movie_poster_cover/lpst','photo/large')];if(location.pathname.substr(0,6)=='/movie'){data.categoryId=10000;data.directors=[];data.casts=[];data.genres=[];$('.photo-list .pic img').forEach(function(img){data.image.push(img.src);});var desc = $('.subject-info > .left > p.meta').text();var step=0;desc.split('/').forEach(function(item){item=item.replace(/(^\\\\s*)|(\\\\s*$)/g,'');var il=item.length;if(item.substr(il-2,il)!='分钟'&&item.substr(il-4,il)!='(导演)'&&step==0){data.genres.push(item);};if(item.substr(il-4,il)=='(导演)'){data.directors.push({name:item.substr(0,il-4)});step=1}else if(item.substr(il-2,il)!='上映'&&step==1){data.casts.push({name:item});}});}else if(location.pathname.substr(0,5)=='/book'){data.categoryId=10008;data.summary=$('.subject-intro p').text().replace('(展开)','').replace(/(^\\\\s*)|(\\\\s*$)/g,'');data.author=[$('.subject-info > .left > p.meta').text().split('/')[0].replace(/(^\\\\s*)|(\\\\s*$)/g,'')];}window.HTMLOUT.showHTML(JSON.stringify(data));";
    	list.add(item_db);
    	
    	SpiderChannelItem item_app = new SpiderChannelItem();
    	item_app.name = "应用宝";
    	item_app.genre = "默认";
    	item_app.icon = "http://res.sample-app.example/thridparty/pyoBRFOf0H3q.jpg";
    	item_app.entryUrl = "http://app.qq.com/";
    	item_app.searchUrl = "http://app.qq.com/#id=search&key={{keyword}}";
    	item_app.itemUrlPrefix = "http://app.qq.com/#id=detail";
    	// Parses appid from the hash fragment rather than the query string. categoryId switches
    	// when appCategory appears as a substring of the '|'-joined genre list.
    	item_app.script = "javascript:var data={categoryId:10003,image:[],sourceName:'应用宝'};data.name=$('.app-info h3').innerText;location.hash.split('&').forEach(function(item){if(item.indexOf('appid')>=0){data.appId=parseInt(item.replace('appid=',''));data.sourceId='yy_'+data.appId;}});data.image=[$('.app-info .icon-app img').src];data.icon=$('.app-info .icon-app img').src;data.editorIntro=$('.mod-app-intr .mod-white-tips').innerText.replace('小编推荐: ','');if($('.mod-category ul li').innerText.substr(0,4)=='软件类别'){data.appCategory=$('.mod-category ul li').innerText.replace('软件类别：','');if('休闲益智|网络游戏|动作冒险|飞行射击|体育竞速|经营策略|棋牌中心|角色扮演'.indexOf(data.appCategory)>=0){data.categoryId=10002;}}window.HTMLOUT.showHTML(JSON.stringify(data));";
    	list.add(item_app);
    	
    	
    	SpiderChannelItem item_gzh = new SpiderChannelItem();
    	item_gzh.name = "公众号";
    	item_gzh.genre = "默认";
    	item_gzh.icon = "http://img.sample-app.example/spider/JWoU1LlpXyfz.png";
    	item_gzh.entryUrl = "http://weixin.sogou.com/wap";
    	item_gzh.searchUrl = "http://weixin.sogou.com/weixinwap?query={{keyword}}&type=1&ie=utf8";
    	item_gzh.itemUrlPrefix = "http://h5.m.taobao.com/awp/core/detail.htm|https://detail.m.tmall.com/item.htm";
    	// Takes the id from the account-id text with its label removed, and uses a single avatar
    	// as the only image.
    	item_gzh.script = "javascript:var data={categoryId:10021,image:[],sourceName:'公众号'};data.name=$('#weixinname').text();data.wxId=$('#account_wechatid').text().replace('微信号：','');data.sourceId='wx_'+data.wxId;data.image=[$('.account_thumb img').attr('src')];data.summary=$('#info_box_txt1').text();window.HTMLOUT.showHTML(JSON.stringify(data));";
    	list.add(item_gzh);
    	
    	// Returning this allows new SpiderCatagoryInfo().getCatagoryInfo() in one expression.
    	return this;
    }

    /**
     * Builds a separate object with one item whose fields are all null except name, so both getUrl
     * and getPrefixList return null for it.
     */
    public static SpiderCatagoryInfo createPasteIcon() {
        SpiderCatagoryInfo info = new SpiderCatagoryInfo();
        info.list = new ArrayList<SpiderChannelItem>();
        // Calls createItem through info because SpiderChannelItem is an inner class and a static
        // method has no enclosing instance of its own.
        info.list.add(info.createItem());
        return info;
    }

    /**
     * Only name is set; the new item's enclosing instance is this object.
     */
    public SpiderChannelItem createItem() {
        SpiderChannelItem item = new SpiderChannelItem();
        item.name = "粘贴链接";
        return item;
    }

    //channel item for list
    public class SpiderChannelItem implements Serializable {
    	public String icon; //图标
        public String name; //目标名称
        public String genre; // 栏目类型
        public String entryUrl; //栏目地址
        public String searchUrl; //栏目搜索地址
        /**
         * Holds several prefixes joined with '|', which getPrefixList splits apart.
         */
        public String itemUrlPrefix; //目标地址前缀
        public String script; //页面注入脚本

        /**
         * Returns the search page for a keyword, or the entry page when there is no keyword or no
         * search template.
         */
        public String getUrl(String keyword) {
            String url = null;
            // A keyword of only spaces passes this test, is trimmed to empty, and so fills the
            // placeholder with nothing.
            if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(searchUrl)) {
                try {
                    // URLEncoder uses form encoding, so " red shoes " is trimmed and becomes
                    // red+shoes, and a template ending in q={{keyword}} yields q=red+shoes.
                    url = searchUrl.replace(replaceKeyWord, URLEncoder.encode(keyword.trim(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Java guarantees UTF-8 support, so this fallback to the entry page is not
                    // expected to run.
                    url = entryUrl;
                }
            } else {
                // The paste item also lands here, and its entryUrl is null, so the result can be
                // null.
                url = entryUrl;
            }
            return url;
        }

        public String[] getPrefixList() {
            if (!TextUtils.isEmpty(itemUrlPrefix)) {
                // split takes a regex, so the bar is escaped; an unescaped '|' would split between
                // every character. For example, "a|b" gives ["a", "b"].
                return itemUrlPrefix.split("\\|");
            } else {
                // Callers get null, not an empty array, when no prefixes are configured.
                return null;
            }
        }
    }


}
