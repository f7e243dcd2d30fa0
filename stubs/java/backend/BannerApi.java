// Stand-in for the app's backend, written for local runs and tests.
package backend;

/** /yueme/banner: the hall's banners, from settings "banners". */
public class BannerApi implements Area {

    @Override
    public Object handle(Call c) throws ApiException {
        c.me();
        if ("getList".equals(c.action())) {
            return c.settings.getArray("banners");
        }
        throw new ApiException("未知的操作");
    }
}
