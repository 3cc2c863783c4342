/*
 * Shows one travel insurance policy as a form: an existing policy arrives in intent extras and
 * opens read-only in mode 0, while a start without extras opens blank in edit mode 1. setMode
 * applies a mode to the fields, the menu, the date-field click handlers and both PhoneListFragment
 * children, while the injected InsurPolicyManager model decides back navigation and what the
 * edit/save menu items do. Dates picked in the dialog are kept as milliseconds in dateFrom and
 * dateTo, and these together with the mode are carried across recreation in the saved bundle.
 * queryRecords, addRecord, deleteRecord and updateRecord read and write the tel_num table, with
 * owner key 1 tied to model.insCompanyId and any other key in addRecord to model.serCompanyId.
 */
package syveno.com.traveler.insurance;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.insurance.ui.InsurPolicyManager;
import app.insurance.ui.DatePickerClickListener;
import app.insurance.ui.NewInshurComponentImpl;
import app.di.ComponentRegistry;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.PhoneListFrag.PhoneListFragment;
import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;

public class ActNewInshur extends AppCompatActivity implements PhoneListFragment.PhoneListCallback,
                                                  DatePickerDialog.OnDateSetListener,
                                                  InsurPolicyManager.PolicyHost {

    // Признаки режимов: 0 - просмотр, 1- редактирование
    public static int mode;
    /**
     * Both stay null until onCreateOptionsMenu runs, which is why updateMenu checks them before
     * use.
     */
    public MenuItem editMenuItem, saveMenuItem;
    /**
     * Epoch milliseconds set by onDateSet or read from the extras; validate treats 0 as a date
     * that was never entered.
     */
    public long dateFrom, dateTo;
    /**
     * Filled in onCreate with the device's locale date format and used by onDateSet to print
     * picked dates.
     */
    static public DateFormat dateFormat;

    /**
     * Order matters: setMode takes index 3, which is etPolicyNum, as the field that gets focus in
     * edit mode.
     */
    static public int[] fieldIds = {R.id.etCompanyName, R.id.etServComp, R.id.etTypeRisk, R.id.etPolicyNum,
                                    R.id.etPolDateIss, R.id.etInshurProg, R.id.etFrom, R.id.etTo,
                                    R.id.etTravelDays, R.id.etTerritory, R.id.etDeductible};

    /**
     * Injected by injectMembers in onCreate, so it is only usable after that call.
     */
    public InsurPolicyManager model;

    @Override
    public void onBackPressed() {
        // The model returns false when it wants to stay on the screen, and then the back press is
        // consumed without leaving.
        if (model.onBackPressed(this))
            super.onBackPressed();
    }

    /**
     * Метод переключения  режимов Просмотр/правка
     *
     * @param mode регним, в который надо переключиться
     */

    public final void setMode(int mode) {
        switch (mode) {
            // Для режима Просмотр спрятать выключенные EditBox'ы
            case 0:
                // спрятать клавиатуру
                hideKeyboard();
                // Only empty fields are hidden, for example an empty territory field becomes GONE
                // in view mode; edit mode makes every field VISIBLE again.
                for (int key : fieldIds) {
                    TextView tv = findViewById(key);
                    if (tv.getText() == null || tv.getText().length() == 0) {
                        tv.setVisibility(View.GONE);
                    }
                }
                // выключить доступ к полям
                for (int key : fieldIds) {
                    // Without focus the fields cannot receive typed input, which makes the form
                    // read-only while text stays visible.
                    findViewById(key).setFocusable(false);
                }
                break;

            case 1:
                // Включить доступ к полям
                for (int key : fieldIds) {
                    TextView tv = findViewById(key);
                    tv.setVisibility(View.VISIBLE);
                    // The three date fields are filled through the picker bound below, so they
                    // only get plain focusability; the others get touch-mode focus so typing
                    // starts on the first tap.
                    if (key == R.id.etFrom || key == R.id.etTo || key == R.id.etPolDateIss) {
                        tv.setFocusable(true);
                    }
                    else
                        tv.setFocusableInTouchMode(true);
                }

                // Установить фокус на EditBox с номером полиса и открыть клавиатуру
                View pNumField = findViewById(fieldIds[3]);
                // Shows the keyboard on the policy number field so editing can start right away.
                if (pNumField != null) {
                    pNumField.requestFocus();
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(pNumField, InputMethodManager.SHOW_IMPLICIT);
                }
                // При редактировании - показывать клавиатуру
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                break;

        }
        // Видимость пунктов меню для соответствующего режима.
        updateMenu(mode);

        // Связать с дата-picker'ом поля Даты от и до
        bindDateClick(ActNewInshur.mode, findViewById(R.id.etTo), 2);
        // These bindings use the static mode, not the parameter; the last argument 1, 2 or 3 is
        // the same number the cases of onDateSet use for from, to and issue date.
        bindDateClick(ActNewInshur.mode, findViewById(R.id.etFrom), 1);
        bindDateClick(ActNewInshur.mode, findViewById(R.id.etPolDateIss),3);

        // Runs the transaction committed in onCreate first, otherwise on a fresh start the two
        // phone fragments would not yet be in getFragments and would miss the mode.
        getSupportFragmentManager().executePendingTransactions();
        // Установить режим для контактных списков с телефонами
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PhoneListFragment) {
                PhoneListFragment cmpPhonesFrag = (PhoneListFragment) fragment;
                cmpPhonesFrag.mode = mode;
                // A fragment that is not yet resumed only gets its mode field set here and does
                // not redraw its buttons.
                if (cmpPhonesFrag.isResumed())
                    cmpPhonesFrag.setButtonsForMode(mode, null);
            }
        }
    }


    // // Установить обработчик на нажатие поля ввода даты
    public final void bindDateClick(int mode, View view, int dateField) {
        View.OnClickListener listener = null;
        // Mode 0 removes the listener so tapping a date does nothing; any mode other than 0 or 1
        // returns and leaves the current listener in place.
        switch (mode) {
            case 0:
                listener = null;
                break;
            case 1:
                listener = new DatePickerClickListener(this, dateField);
                break;
            default:
                return;
        }

        view.setOnClickListener(listener);
    }


    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Задать для ActBar'а ActionBar
        setContentView(R.layout.act_new_insurance);
        ActionBar actBar = getSupportActionBar();
        actBar.setDisplayHomeAsUpEnabled(true);

        // Подключить DI с помощью кинжала. связать с Активити
        ComponentRegistry.getInstance();
        // The registry keeps one component across activity instances; it is built only the first
        // time and reused afterwards.
        ComponentRegistry registry = ComponentRegistry.getInstance();
        if (registry.newInshurComponent == null) {
            NewInshurComponentImpl.NewInshurComponentBuilder builder = new NewInshurComponentImpl.NewInshurComponentBuilder();
            registry.newInshurComponent = new NewInshurComponentImpl(builder);
        }
        ((NewInshurComponentImpl) registry.newInshurComponent).newInshurInjector.injectMembers(ActNewInshur.this);
        // Узнать формат представления даты (то есть зависимость от локали) и запомнить
        dateFormat = android.text.format.DateFormat.getDateFormat(ActNewInshur.this);

        // On recreation the framework restores field texts and the phone fragments itself, so only
        // mode and dates are read back here, and setMode runs later from onRestoreInstanceState.
        if (savedInstanceState == null) {
            // Если задаётся существующая стр-цу
            if (getIntent().getExtras() != null) {
                // Any extras mean an existing policy, which opens read-only.
                mode = 0;
                // считать предыдущее значение поля и показать его.
                dateFrom = getIntent().getLongExtra("dfrom", 0);
                dateTo = getIntent().getLongExtra("dto", 0);
                Bundle extras = getIntent().getExtras();
                ((EditText)findViewById(R.id.etCompanyName)).setText(extras.getString("iCompany",""));
                ((EditText)findViewById(R.id.etServComp)).setText(extras.getString("serviceComp",""));
                ((EditText)findViewById(R.id.etTypeRisk)).setText(extras.getString("tOrisk",""));
                ((EditText)findViewById(R.id.etPolicyNum)).setText(extras.getString("policyN",""));
                ((EditText)findViewById(R.id.etPolDateIss)).setText(extras.getString("issueDate",""));
                ((EditText)findViewById(R.id.etInshurProg)).setText(extras.getString("iProg",""));
                ((TextView)findViewById(R.id.etFrom)).setText(android.text.format.DateFormat.getDateFormat(Traveler.appContext)
                        .format(new Date(extras.getLong("dfrom",-1))));
                ((TextView)findViewById(R.id.etTo)).setText(android.text.format.DateFormat.getDateFormat(Traveler.appContext)
                        .format(new Date(extras.getLong("dto",-1))));
                ((EditText)findViewById(R.id.etTravelDays)).setText(Long.toString
                        (extras.getLong("travelDays",0)));
                ((EditText)findViewById(R.id.etTerritory)).setText(extras.getString("territory",""));
                ((EditText)findViewById(R.id.etDeductible)).setText(Long.toString
                        (extras.getLong("Deductible",0)));
            } else
                mode = 1;
            // В любом случае прикрутить телефонные справочники
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The first argument, 1 or 2, matches the owner keys that queryRecords and addRecord
            // switch on; the tags are the same numbers as strings.
            ft.add(R.id.flIcompPhone, PhoneListFragment.newInstance(1,
                    getResources().getString(R.string.ins_i_comp_ph)),
                    Integer.toString(1));
            ft.add(R.id.flAcompPhone, PhoneListFragment.newInstance(2,
                    getResources().getString(R.string.ins_s_comp_ph)),
                    Integer.toString(2));
            // commit is asynchronous; setMode's executePendingTransactions is what makes these
            // fragments present before it looks for them.
            ft.commit();
            // Установить режим редактирования или просмоотра, исходя из предыдущих состояний
            setMode(ActNewInshur.mode);
        }

        else {
            // Если стр. был изменён, восстановить прежний её режим.
            mode = savedInstanceState.getInt("ActMode");
            // Keys must match those written in onSaveInstanceState.
            dateFrom=savedInstanceState.getLong("dFrom");
            dateTo=savedInstanceState.getLong("dTo");
        }

    }

    /*
     * Меню
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Вешаем меню на экшен-бар
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.act_new_inshur, menu);
        //Запомнить айтемы меню, чтобы устанавливать у них видимость
        editMenuItem=menu.findItem(R.id.mEditPol);
        saveMenuItem=menu.findItem(R.id.mSavePol);
        // setMode may have run before the menu existed, when the items were still null, so the
        // visibility for the current mode is applied here.
        updateMenu(mode);
        return true;
    }

    /*
     * Возврат к предыдущему экрану
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Same decision as onBackPressed: the up arrow only leaves when the model allows it.
            case android.R.id.home:
                // Действия при нажатии стрелки "ВВЕРХ"
                // Если модели не требуется введение позиции в БД, тогда вызвать поведение,
                // задаваемое по-умолчанию, иначе - терпеть до завершения расчёта.
                if (model.onBackPressed(this))
                    return super.onOptionsItemSelected(item);
                else
                    return true;

            case R.id.mEditPol:
            case R.id.mSavePol:
                // Edit and save share one handler since only one of them is visible at a time; in
                // edit mode the model is told to leave editing (false), in view mode to enter it
                // (true).
                if (mode == 1)
                    model.onSwitchToggled(this,false);
                else
                    model.onSwitchToggled(this,true);
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    // Сохранить изменяемые данные и уровень иерархии предка
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The fields have their texts back now, so the restored mode can hide and lock them.
        setMode(mode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three values are all onCreate reads back on recreation.
        outState.putInt("ActMode", mode);
        outState.putLong("dFrom", dateFrom);
        outState.putLong("dTo",dateTo);
    }

    // Обработчик установки даты из диалога DatePickerDialog
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        GregorianCalendar dateTime;
        TextView editFieldView = null;
        // The picker's tag is expected to be a numeric string; a non-numeric tag throws
        // NumberFormatException here.
        int key = Integer.parseInt((String) view.getTag());
        // Преобразовать дату к Реальному представлению и записать в переменную базы
        switch (key) {
            case 1:
                // Start dates get 00:00:01 and end dates 23:59:59, so picking the same day for
                // both still gives dateFrom below dateTo and passes validate.
                dateTime = new GregorianCalendar(year, month, dayOfMonth, 0, 0, 1);
                dateFrom = dateTime.getTimeInMillis();
                editFieldView = findViewById(R.id.etFrom);
                break;
            case 2:
                dateTime = new GregorianCalendar(year, month, dayOfMonth, 23, 59, 59);
                dateTo = dateTime.getTimeInMillis();
                editFieldView = findViewById(R.id.etTo);
                break;
            case 3:
                // The issue date is only shown as text; no millisecond value for it is kept.
                dateTime=new GregorianCalendar(year,month,dayOfMonth,23,59,59);
                editFieldView = findViewById(R.id.etPolDateIss);
                break;

            default:
                return;
        }
        // Установить значения в нужное поле EditText
        editFieldView.setText(dateFormat.format(dateTime.getTime()));
    }


    // Собрать значения полей в БД
    public ContentValues collectValues () {
        // Dates go in as milliseconds, while travel days and deductible go in as the raw text of
        // their fields; the company key here is insCoName, not the extras key iCompany.
        ContentValues cv = new ContentValues();
        cv.put ("insCoName", ((EditText) findViewById (R.id.etCompanyName)).getText().toString());
        cv.put ("serCoName", ((EditText) findViewById (R.id.etServComp)).getText().toString());
        cv.put ("tOrisk", ((EditText) findViewById (R.id.etTypeRisk)).getText().toString());
        cv.put ("policyN", ((EditText) findViewById (R.id.etPolicyNum)).getText().toString());
        cv.put ("issueDate", ((EditText) findViewById (R.id.etPolDateIss)).getText().toString());
        cv.put ("iProg", ((EditText) findViewById (R.id.etInshurProg)).getText().toString());
        cv.put ("dfrom", dateFrom);
        cv.put ("dto", dateTo);
        cv.put ("travelDays", ((EditText) findViewById (R.id.etTravelDays)).getText().toString());
        cv.put ("territory", ((EditText) findViewById (R.id.etTerritory)).getText().toString());
        cv.put ("Deductible", ((EditText) findViewById (R.id.etDeductible)).getText().toString());
        return cv;
    }


    @Override
    public Cursor queryRecords(int recordOwnerKey) {

        Cursor c = null;

        switch (recordOwnerKey) {
            case 1:
                // Owner key 1 lists phones of the insurance company and 2 of the service company,
                // each by the id held in the model; any other key returns null.
                c = TravelerUtils.getStepsDb().rawQuery("SELECT _id, descr, num FROM tel_num WHERE comp_ref="
                        + model.insCompanyId, null);
                break;
            case 2:
                c = TravelerUtils.getStepsDb().rawQuery("SELECT _id, descr, num FROM tel_num WHERE comp_ref="
                        + model.serCompanyId, null);
                break;
            default:

                break;
        }

        return c;
    }


    // Удаление телефона из списка.
    @Override
    public void deleteRecord(long recID) {
        // Deletes only the phone row with this _id, whichever company it belongs to.
        TravelerUtils.getStepsDb().delete("tel_num", "_id=" + recID, null);
    }

    @Override
    public void addRecord(int recOwnerKey, String description, String phoneNumber) {
        // Any key other than 1 is treated as the service company.
        long compRef = recOwnerKey == 1 ? model.insCompanyId : model.serCompanyId;
        ContentValues cv = new ContentValues(3);
        cv.put("comp_ref", compRef);
        cv.put("descr", description);
        cv.put("num", phoneNumber);
        // insert returns the new row id or -1 on failure, so saveRequested is set only after a
        // successful insert of an insurance company phone.
        if (TravelerUtils.getStepsDb().insert("tel_num", null, cv) > 0 && recOwnerKey == 1) {
            model.saveRequested = true;
        }
    }

    // Обновление записи телефона
    @Override
    public void updateRecord(long recId, String description, String phoneNumber) {
        ContentValues cv = new ContentValues(2);
        cv.put("descr", description);
        cv.put("num", phoneNumber);
        // Rewrites the description and number of the single row with this _id; comp_ref is left as
        // it was.
        TravelerUtils.getStepsDb().update("tel_num", cv, "_id=" + recId, null);
    }

    private void hideKeyboard() {
        // Спрятать клавиатуру.
        View view = this.getCurrentFocus();
        // Nothing is hidden when no view has focus, because the window token comes from the
        // focused view.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    public final void updateMenu(int actMode) {
        // Values other than 0 and 1 leave both items as they are.
        switch (actMode) {
            case 0:
                if (editMenuItem != null)
                    editMenuItem.setVisible(true);
                if (saveMenuItem != null)
                    saveMenuItem.setVisible(false);
                break;
            case 1:
                if (editMenuItem != null)
                    editMenuItem.setVisible(false);
                if (saveMenuItem != null)
                    saveMenuItem.setVisible(true);
                break;
        }
    }

    /**
     * Returns the code of the first failed check, in the order policy number 1, travel days 2,
     * territory 4, dates 3, company name 5, and 0 when all pass; for example, an empty territory
     * together with an unset end date gives 4.
     */
    public int validate() {
        String pNum = ((EditText)findViewById(R.id.etPolicyNum)).getText().toString();
        String pDays = ((EditText)findViewById(R.id.etTravelDays)).getText().toString();
        String pTer = ((EditText)findViewById(R.id.etTerritory)).getText().toString();

        if (pNum.isEmpty()) {
            return 1;
        }
        if (pDays.isEmpty()) {
            return 2;
        }
        if(pTer.isEmpty()) {
            return 4;
        }
        // A start equal to the end passes; only a missing date or an end before the start fails.
        if (dateFrom == 0 || dateTo == 0 || dateTo < dateFrom) {
            return 3;
        }
        String company = ((EditText) findViewById(R.id.etCompanyName)).getText().toString();
        if (company.isEmpty()) {
            return 5;
        }
        return 0;
    }

}
