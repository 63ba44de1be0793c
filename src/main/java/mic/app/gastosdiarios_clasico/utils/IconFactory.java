/*
 * Builds the catalogue of icons the app offers for accounts and categories, and turns a stored
 * icon name back into a drawable resource id. The constructor fills three ModelIcon lists: fixed
 * account icons, numbered category icon series, and 20-icon packs loaded only when their purchase
 * flag in the "store_values" preferences is true. It then flattens those lists into parallel name
 * and resource lists, which the by-name lookups search. Other methods group the loaded pack icons
 * into titled sections and build the store list with each pack's purchased state.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.ModelIconStore;
import mic.app.gastosdiarios_clasico.models.Section;

public class IconFactory {

    /**
     * Holds the purchase flags, keyed by product id such as "pack_icon_food" and read as false
     * when absent.
     */
    private SharedPreferences preferences;
    private Context context;

    /**
     * Filled once by the constructor; the getters hand these lists out directly, so a caller that
     * changes them changes what this instance returns.
     */
    private List<ModelIcon> listCategoryIcons = new ArrayList<>();
    private List<ModelIcon> listAccountIcons = new ArrayList<>();
    private List<ModelIcon> listPackIcons = new ArrayList<>();

    /**
     * Parallel lists: position i of a names list and of its resources list describe the same icon.
     * setListResources appends to both in the same loop step, which keeps them aligned.
     */
    private List<String> listCategoryNames = new ArrayList<>();
    private List<String> listAccountNames = new ArrayList<>();
    private List<Integer>listCategoryResources = new ArrayList<>();
    private List<Integer>listAccountResources = new ArrayList<>();

    /**
     * The three list builders must run before setListResources, which only copies what they have
     * already loaded; calling it first would leave every by-name lookup empty and returning its
     * fallback. Purchase flags are read here once, so a pack bought later needs a new instance
     * before its icons appear.
     */
    public IconFactory(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("store_values", Context.MODE_PRIVATE);
        setIconListFromAccounts();
        setIconListFromCategories();
        setIconListFromPacks();
        setListResources();
    }

    /**
     * Order is account icons, then category icons, then packs. indexOf returns the first match, so
     * a pack name that equals a built-in name would resolve to the built-in icon.
     */
    private void setListResources() {

        for (ModelIcon model : listAccountIcons) {
            listAccountNames.add(model.getName());
            listAccountResources.add(model.getResource());
        }

        for (ModelIcon model : listCategoryIcons) {
            listCategoryNames.add(model.getName());
            listCategoryResources.add(model.getResource());
        }

        // Each pack icon goes into both lookups, so an account or a category can store a pack icon
        // name and still resolve it.
        for (ModelIcon model : listPackIcons) {
            listAccountNames.add(model.getName());
            listAccountResources.add(model.getResource());
            listCategoryNames.add(model.getName());
            listCategoryResources.add(model.getResource());
        }

    }

    /**
     * Each addCategoryIcons call expands to numbered names, for example ("shoes", 2) gives
     * "shoes_01" and "shoes_02" backed by the drawables "cat_shoes_01" and "cat_shoes_02". The
     * counts must match the drawables that exist, since an unknown name yields resource id 0.
     */
    private void setIconListFromCategories() {
        //Añado los iconos por defecto
        addCategoryIcons("activity", 21);
        addCategoryIcons("building", 7);
        addCategoryIcons("clothes", 5);
        addCategoryIcons("shoes", 2);
        addCategoryIcons("drinks", 4);
        addCategoryIcons("food", 4);
        addCategoryIcons("hobbies", 18);
        addCategoryIcons("humans", 22);
        addCategoryIcons("money", 15);
        addCategoryIcons("pet", 9);
        addCategoryIcons("symbol", 16);
        addCategoryIcons("vehicles", 15);
        // Added by direct reference rather than by a numbered series; cat_zzz is also the fallback
        // that getCategoryResource returns for unknown names.
        addCategoryIcon("christmas_tree", R.drawable.cat_christmas_tree);
        addCategoryIcon("empty_image", R.drawable.cat_zzz);
    }

    /**
     * Each purchased pack adds exactly 20 icons, named like "pack_food_01" to "pack_food_20".
     */
    private void setIconListFromPacks() {

        //Añado los packs de iconos si han sido adquiridos
        if (isPurchased("pack_icon_clothes")) addPackIcons("pack_clothes");
        if (isPurchased("pack_icon_devices")) addPackIcons("pack_devices");
        if (isPurchased("pack_icon_drinks")) addPackIcons("pack_drinks");
        if (isPurchased("pack_icon_family")) addPackIcons("pack_family");
        if (isPurchased("pack_icon_food")) addPackIcons("pack_food");
        if (isPurchased("pack_icon_games")) addPackIcons("pack_games");
        if (isPurchased("pack_icon_money")) addPackIcons("pack_money");
        if (isPurchased("pack_icon_parties")) addPackIcons("pack_parties");
        if (isPurchased("pack_icon_people_1")) addPackIcons("pack_people_1");
        if (isPurchased("pack_icon_people_2")) addPackIcons("pack_people_2");
        if (isPurchased("pack_icon_services")) addPackIcons("pack_services");
        if (isPurchased("pack_icon_sports")) addPackIcons("pack_sports");
        if (isPurchased("pack_icon_transports")) addPackIcons("pack_transports");

    }

    /**
     * Stored names and drawable names differ here (for example "money" maps to acc_cash_04), so
     * the string on the left is what accounts save and must stay unchanged for existing data to
     * resolve.
     */
    private void setIconListFromAccounts() {
        //Añado los iconos por defecto
        addAccountIcon("backpack", R.drawable.acc_backpack);
        addAccountIcon("bank_1", R.drawable.acc_bank_01);
        addAccountIcon("bank_2", R.drawable.acc_bank_02);
        addAccountIcon("bank_3", R.drawable.acc_bank_03);
        addAccountIcon("bank_4", R.drawable.acc_bank_04);
        addAccountIcon("book_1", R.drawable.acc_book_01);
        addAccountIcon("book_2", R.drawable.acc_book_02);
        addAccountIcon("book_3", R.drawable.acc_book_03);
        addAccountIcon("book_4", R.drawable.acc_book_04);
        addAccountIcon("building_1", R.drawable.acc_building_01);
        addAccountIcon("building_2", R.drawable.acc_building_02);
        addAccountIcon("building_3", R.drawable.acc_building_03);
        addAccountIcon("cashbox", R.drawable.acc_cashbox);

        //Automóviles...
        addAccountIcon("car_blue", R.drawable.acc_car_01);
        addAccountIcon("car_red", R.drawable.acc_car_02);
        addAccountIcon("car_yellow", R.drawable.acc_car_03);
        addAccountIcon("car_black", R.drawable.acc_car_04);
        addAccountIcon("car_white", R.drawable.acc_car_05);

        addAccountIcon("cash", R.drawable.acc_cash_01);
        addAccountIcon("cash_2", R.drawable.acc_cash_02);
        addAccountIcon("cash_3", R.drawable.acc_cash_03);
        addAccountIcon("money", R.drawable.acc_cash_04);
        addAccountIcon("dollars", R.drawable.acc_cash_05);
        addAccountIcon("cash_6", R.drawable.acc_cash_06);

        //Tarjetas de crédito...
        addAccountIcon("credicard_blue", R.drawable.acc_card_blue);
        addAccountIcon("credicard_green", R.drawable.acc_card_green);
        addAccountIcon("credicard_red", R.drawable.acc_card_red);
        addAccountIcon("credicard_yellow", R.drawable.acc_card_yellow);
        addAccountIcon("credicard_white", R.drawable.acc_card_white);
        addAccountIcon("credicard2_black", R.drawable.acc_card_visa);
        addAccountIcon("credicard2_blue", R.drawable.acc_card_amex);
        addAccountIcon("credicard2_green", R.drawable.acc_card_mastercard);
        addAccountIcon("credicard2_purple", R.drawable.acc_card_paypal);
        addAccountIcon("credicard2_red", R.drawable.acc_card_amazon);
        addAccountIcon("credicard_wester", R.drawable.acc_card_western_union);
        addAccountIcon("credicard_discover", R.drawable.acc_card_discover);
        addAccountIcon("credicard_2co", R.drawable.acc_card_2co);

        addAccountIcon("check", R.drawable.acc_check_01);
        addAccountIcon("bank_check", R.drawable.acc_check_02);
        addAccountIcon("industry", R.drawable.acc_factory_01);
        addAccountIcon("factory_2", R.drawable.acc_factory_02);
        addAccountIcon("home", R.drawable.acc_home_01);
        addAccountIcon("home_2", R.drawable.acc_home_02);
        addAccountIcon("home_3", R.drawable.acc_home_03);
        addAccountIcon("cash_house", R.drawable.acc_home_04);
        addAccountIcon("inversion_1", R.drawable.acc_inversion_01);
        addAccountIcon("inversion_2", R.drawable.acc_inversion_02);
        addAccountIcon("inversion_3", R.drawable.acc_inversion_03);
        addAccountIcon("loan", R.drawable.acc_loan_01);
        addAccountIcon("loan_2", R.drawable.acc_loan_02);
        addAccountIcon("loan_3", R.drawable.acc_loan_03);
        addAccountIcon("paid", R.drawable.acc_paid);
        addAccountIcon("percentage", R.drawable.acc_percentage);

        //Personas...
        addAccountIcon("person_1", R.drawable.acc_person_01);
        addAccountIcon("person_2", R.drawable.acc_person_02);
        addAccountIcon("person_3", R.drawable.acc_person_03);
        addAccountIcon("person_4", R.drawable.acc_person_04);
        addAccountIcon("person_5", R.drawable.acc_person_05);
        addAccountIcon("person_6", R.drawable.acc_person_06);
        addAccountIcon("person_7", R.drawable.acc_person_07);
        addAccountIcon("person_8", R.drawable.acc_person_08);

        addAccountIcon("piggy_bank", R.drawable.acc_piggy_01);
        addAccountIcon("piggy_glasses", R.drawable.acc_piggy_02);
        addAccountIcon("purse_1", R.drawable.acc_purse_01);
        addAccountIcon("purse_2", R.drawable.acc_purse_02);
        addAccountIcon("purse_3", R.drawable.acc_purse_03);
        addAccountIcon("purse_4", R.drawable.acc_purse_04);
        addAccountIcon("safe", R.drawable.acc_safe);
        addAccountIcon("suppliers", R.drawable.acc_suppliers);
        addAccountIcon("store_1", R.drawable.acc_store_01);
        addAccountIcon("store_2", R.drawable.acc_store_02);
        addAccountIcon("tablet", R.drawable.acc_tablet);
        addAccountIcon("wallet_1", R.drawable.acc_wallet_01);
        addAccountIcon("wallet_2", R.drawable.acc_wallet_02);
        addAccountIcon("wallet_3", R.drawable.acc_wallet_03);

    }

    /**
     * The drawable is found by name at runtime with prefix "cat_", so a missing drawable is not
     * caught at build time and gets resource id 0.
     */
    private void addCategoryIcons(String name, int count) {
        for (int i = 1; i <= count; i++) {
            String category = name + "_" + getDoubleDigit(i);
            addCategoryIcon(category, getResource("cat_" + category));
        }
    }

    /**
     * Unlike categories, the drawable name equals the icon name, so "pack_money_07" must exist as
     * a drawable.
     */
    private void addPackIcons(String pack) {
        for (int i = 1; i <= 20; i++) {
            String pack_icon = pack + "_" + getDoubleDigit(i);
            addPackIcon(pack_icon, getResource(pack_icon));
        }
    }

    private void addAccountIcon(String name, int resource) {
        listAccountIcons.add(new ModelIcon(name, resource));
    }

    private void addCategoryIcon(String name, int resource) {
        listCategoryIcons.add(new ModelIcon(name, resource));
    }

    private void addPackIcon(String name, int resource) {
        listPackIcons.add(new ModelIcon(name, resource));
    }




    /**
     * Index is a position in the list as built, with no bounds handling beyond that of List.get.
     */
    public ModelIcon getAccountModel(int index) {
        return listAccountIcons.get(index);
    }

    public ModelIcon getCategoryModel(int index) {
        return listCategoryIcons.get(index);
    }

    public ModelIcon getPackModel(int index) {
        return listPackIcons.get(index);
    }

    /**
     * Returns the internal list itself, not a copy, and without pack icons.
     */
    public List<ModelIcon> getListAccountModel() {
        return listAccountIcons;
    }

    public List<ModelIcon> getListCategoryModel() {
        return listCategoryIcons;
    }

    /**
     * Flags are read again here, while pack icons were loaded by the constructor; a pack flagged
     * after construction yields a section with no icons. Sections are sorted by their localized
     * title, ignoring case.
     */
    public List<Section> getSectionsFromPurchasedPacks() {
        List<Section> sectionList = new ArrayList<>();

        //Añado los packs de iconos si han sido adquiridos
        if (isPurchased("pack_icon_clothes")) sectionList.add(section("pack_clothes"));
        if (isPurchased("pack_icon_devices")) sectionList.add(section("pack_devices"));
        if (isPurchased("pack_icon_drinks")) sectionList.add(section("pack_drinks"));
        if (isPurchased("pack_icon_family")) sectionList.add(section("pack_family"));
        if (isPurchased("pack_icon_food")) sectionList.add(section("pack_food"));
        if (isPurchased("pack_icon_games")) sectionList.add(section("pack_games"));
        if (isPurchased("pack_icon_money")) sectionList.add(section("pack_money"));
        if (isPurchased("pack_icon_parties")) sectionList.add(section("pack_parties"));
        if (isPurchased("pack_icon_people_1")) sectionList.add(section("pack_people_1"));
        if (isPurchased("pack_icon_people_2")) sectionList.add(section("pack_people_2"));
        if (isPurchased("pack_icon_services")) sectionList.add(section("pack_services"));
        if (isPurchased("pack_icon_sports")) sectionList.add(section("pack_sports"));
        if (isPurchased("pack_icon_transports")) sectionList.add(section("pack_transports"));

        // Sorting happens after all adds, so the order of the if-lines above does not affect the
        // result.
        Collections.sort(sectionList, new Comparator<Section>() {
            @Override
            public int compare(Section o1, Section o2) {
                return o1.title.compareToIgnoreCase(o2.title);
            }
        });

        return sectionList;
    }

    /**
     * The title comes from a string resource whose name is the pack key, so "pack_food" needs a
     * string named pack_food.
     */
    private Section section(String pack) {
        int resId = context.getResources().getIdentifier(pack, "string", context.getPackageName());
        String pack_title = context.getResources().getString(resId);
        return new Section(pack_title, getListPackModel(pack));
    }

    /**
     * Absent keys count as not purchased.
     */
    private boolean isPurchased(String productId) {
        return preferences.getBoolean(productId, false);
    }

    /**
     * Strips the last "_" and the number after it, then compares the rest exactly:
     * "pack_people_1_03" gives "pack_people_1", which matches that pack but not "pack_people_2".
     * An exact compare keeps packs with shared prefixes apart.
     */
    private List<ModelIcon> getListPackModel(String pack) {
        List<ModelIcon> modelList = new ArrayList<>();
        for (ModelIcon model : listPackIcons) {
            String name = model.getName();
            if (name.substring(0, name.lastIndexOf("_")).equals(pack)) {
                modelList.add(model);
            }
        }
        return modelList;
    }

    /**
     * Built fresh from the account icons only, so unlike the listAccountResources field it holds
     * no pack icons.
     */
    public List<Integer> getListAccountResources() {
        List<Integer> integerList = new ArrayList<>();
        for (ModelIcon model : listAccountIcons) integerList.add(model.getResource());
        return integerList;
    }

    public List<Integer> getListCategoryResources() {
        List<Integer> integerList = new ArrayList<>();
        for (ModelIcon model : listCategoryIcons) integerList.add(model.getResource());
        return integerList;
    }

    /**
     * Stops at the first name containing the text, so the result holds at most one id, and is
     * empty when nothing matches.
     */
    public List<Integer> getListPackResources(String name) {
        List<Integer> integerList = new ArrayList<>();
        for (ModelIcon model : listPackIcons) {
            if (model.getName().contains(name)) {
                integerList.add(model.getResource());
                break;
            }
        }
        return integerList;
    }

    /**
     * An unknown name makes indexOf return -1, which falls through to acc_cash_01. Because the
     * lists are parallel, any found index is also within the resources list.
     */
    public int getAccountResource(String imageName) {
        int index = listAccountNames.indexOf(imageName);
        if (index >= 0 && index < listAccountResources.size())
            return listAccountResources.get(index);
        else return R.drawable.acc_cash_01;
    }

    /**
     * Same lookup as for accounts, but the fallback is cat_zzz, the drawable behind "empty_image".
     */
    public int getCategoryResource(String imageName) {
        int index = listCategoryNames.indexOf(imageName);
        if (index >= 0 && index < listCategoryResources.size())
            return listCategoryResources.get(index);
        else return R.drawable.cat_zzz;
    }

    /**
     * Returns 0 when no drawable of that name exists in the app package.
     */
    private int getResource(String imageName) {
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    /**
     * Pads 0 to 9 from the table, so 7 gives "07"; anything else uses String.valueOf unchanged, so
     * 12 gives "12" and -3 gives "-3".
     */
    private String getDoubleDigit(int value) {
        String[] numberDigit = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09"};
        String digit = String.valueOf(value);
        if (value >= 0 && value <= 9) digit = numberDigit[value];
        return digit;
    }

    /**
     * The order of these adds is the order the store list is shown in, independent of the
     * alphabetical section order. Each SKU must match the key used by isPurchased for the same
     * pack.
     */
    public List<ModelIconStore> getListIconPack() {
        List<ModelIconStore> list = new ArrayList<>();

        list.add(new ModelIconStore(R.string.pack_services, R.drawable.pack_services, "pack_icon_services"));
        list.add(new ModelIconStore(R.string.pack_money, R.drawable.pack_money, "pack_icon_money"));
        list.add(new ModelIconStore(R.string.pack_drinks, R.drawable.pack_drinks, "pack_icon_drinks"));
        list.add(new ModelIconStore(R.string.pack_family, R.drawable.pack_family, "pack_icon_family"));
        list.add(new ModelIconStore(R.string.pack_food, R.drawable.pack_food, "pack_icon_food"));
        list.add(new ModelIconStore(R.string.pack_transports, R.drawable.pack_transports, "pack_icon_transports"));
        list.add(new ModelIconStore(R.string.pack_devices, R.drawable.pack_devices, "pack_icon_devices"));
        list.add(new ModelIconStore(R.string.pack_parties, R.drawable.pack_parties, "pack_icon_parties"));
        list.add(new ModelIconStore(R.string.pack_sports, R.drawable.pack_sports, "pack_icon_sports"));
        list.add(new ModelIconStore(R.string.pack_clothes, R.drawable.pack_clothes, "pack_icon_clothes"));
        list.add(new ModelIconStore(R.string.pack_games, R.drawable.pack_games, "pack_icon_games"));
        list.add(new ModelIconStore(R.string.pack_people_1, R.drawable.pack_people_1, "pack_icon_people_1"));
        list.add(new ModelIconStore(R.string.pack_people_2, R.drawable.pack_people_2, "pack_icon_people_2"));

        // Sets each entry's purchased state from the same preferences, false when the key is
        // absent.
        for (int i = 0; i < list.size(); i++) {
            ModelIconStore model = list.get(i);
            model.setPurchased(preferences.getBoolean(model.getSku(), false));
        }

        return list;
    }

}
