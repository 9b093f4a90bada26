/*
 * Lets the user edit one BLE device's settings and send each one as a command through
 * BleManagerUtils. bindView reads mac, broadcast, name and pwd from the launching intent, fills
 * the fields (uuid, major and minor are cut from the broadcast text), and wires the buttons and
 * two seek bars. Each button press, and each seek bar release, checks its input and then calls
 * sendData or sendNumber with a fixed command prefix, the value and a length. Once a broadcast
 * change is sent, isBroadcast stays set and refuses every other button command and seek bar change
 * until the screen closes. Closing the screen disconnects all devices and unregisters from
 * EventBus.
 */
package com.jx.bledemo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.jx.bledemo.utils.BleManagerUtils;
import com.jx.bledemo.utils.HexUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.BleLog;
import util.BleUtil;

public class FunctionActivity extends BaseActivity implements View.OnClickListener{
    private EditText etSetPwd,etSetMajor,etSetMinor,etSetUuid,etSetAddress,etSetName,etBroadcast;
    private String mac,broadcast,name,pwd;
    private TextView tvInterval;
    private SeekBar sbPower,sbInterval;
    private BleManagerUtils bleManagerUtils;
    /**
     * isBroadcast is set only by a broadcast send that passes its checks, and nothing in this
     * class clears it.
     */
    private boolean isConnect=true,isBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLayout inflates activity_function into the base content frame and then calls
        // bindView, so all of the setup in bindView starts from this call.
        setLayout(R.layout.activity_function);
    }

    @Override
    public void bindView() {
        setTitle("功能列表");
        // Paired with the unregister in onDestroy; registering works because onShowEventMessage
        // carries @Subscribe.
        EventBus.getDefault().register(this);
        bleManagerUtils= BleManagerUtils.getInstance();
        mac=getIntent().getStringExtra("mac");
        // The broadcast extra must be present, since its length is read below to decide whether
        // the uuid, major and minor fields get filled.
        broadcast=getIntent().getStringExtra("broadcast");
        name=getIntent().getStringExtra("name");
        pwd=getIntent().getStringExtra("pwd");
        etSetMajor=findViewById(R.id.et_set_major);
        etSetMinor=findViewById(R.id.et_set_minor);
        etSetPwd=findViewById(R.id.et_set_pwd);
        etSetUuid=findViewById(R.id.et_set_uuid);
        etSetAddress=findViewById(R.id.et_set_address);
        etSetName=findViewById(R.id.et_set_name);
        etBroadcast=findViewById(R.id.et_broadcast);
        tvInterval=findViewById(R.id.tv_interval);

        etBroadcast.setText(broadcast);
        etSetName.setText(name);
        etSetPwd.setText(pwd);

        findViewById(R.id.tv_set_pwd).setOnClickListener(this);
        findViewById(R.id.tv_set_major).setOnClickListener(this);
        findViewById(R.id.tv_set_minor).setOnClickListener(this);
        findViewById(R.id.tv_set_address).setOnClickListener(this);
        findViewById(R.id.tv_set_uuid).setOnClickListener(this);
        findViewById(R.id.tv_set_name).setOnClickListener(this);
        findViewById(R.id.tv_set_dfu).setOnClickListener(this);
        findViewById(R.id.tv_set_rssi).setOnClickListener(this);
        findViewById(R.id.tv_broadcast).setOnClickListener(this);

        // Only broadcast text longer than 90 characters is split. Characters 18 to 49 (32 of them)
        // become the UUID, characters 50 to 53 go through HexToInt to give major, and characters
        // 54 to 57 give minor. With shorter text, these three fields stay as the layout sets them.
        if(broadcast.length()>90) {
            etSetUuid.setText(broadcast.substring(18, 50));
            etSetMajor.setText(HexUtils.HexToInt(broadcast.substring(50, 54))+"");
            etSetMinor.setText(HexUtils.HexToInt(broadcast.substring(54, 58))+"");
        }

        etSetAddress.setText(mac);

        sbPower=findViewById(R.id.sb_power);
        sbPower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BleLog.logE("seekBar.getProgress()："+seekBar.getProgress());
                if(isBroadcast){
                    BleLog.toast("修改广播信息后,不能与该功能同时修改");
                    return;
                }
                // Sent only when the thumb is released, not while dragging, so each adjustment
                // gives one command; the progress goes through IntToHex and is sent with length 2.
                bleManagerUtils.sendData("f306f301", HexUtils.IntToHex(seekBar.getProgress() + ""),2);
            }
        });
        sbInterval=findViewById(R.id.sb_interval);
        sbInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BleLog.logE("seekBar:"+seekBar.getProgress()+"1   :"+HexUtils.IntToHex((seekBar.getProgress()+1) +""));
                // Progress 0 to 6 maps to a label from 30ms to 1000ms, and any other value leaves
                // the label unchanged. For example, releasing at 3 shows 300ms. The label updates
                // before the isBroadcast check, so it changes even when the send is refused.
                switch (seekBar.getProgress()){
                    case 0:
                        tvInterval.setText("30ms");
                        break;
                    case 1:
                        tvInterval.setText("80ms");
                        break;
                    case 2:
                        tvInterval.setText("160ms");
                        break;
                    case 3:
                        tvInterval.setText("300ms");
                        break;
                    case 4:
                        tvInterval.setText("500ms");
                        break;
                    case 5:
                        tvInterval.setText("750ms");
                        break;
                    case 6:
                        tvInterval.setText("1000ms");
                        break;
                }

                if(isBroadcast){
                    BleLog.toast("修改广播信息后,不能与该功能同时修改");
                    return;
                }
                bleManagerUtils.sendData("f307f301",HexUtils.IntToHex(seekBar.getProgress()+"") ,2);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Calling super first keeps the back and right title areas working: the base class
        // registered this same listener on them, and their ids are not in this switch.
        super.onClick(view);
        switch (view.getId()){
            case R.id.tv_broadcast:
                // The flag is set once the checks below pass, so an empty or too long entry,
                // which sends nothing, blocks no other command.
                String broadcast=etBroadcast.getText().toString();
                if(TextUtils.isEmpty(broadcast)){
                    BleLog.toast("广播内容不能为空");
                    return;
                }
                BleLog.logE("broadcast:"+broadcast.length());
                // A 124-character entry is accepted and a 125-character one is refused. Unlike the
                // MAC, UUID and password, this text gets no hex check.
                if(broadcast.length()>124){
                    BleLog.toast("数据长度超出，无法修改");
                    return;
                }
                isBroadcast=true;
                bleManagerUtils.sendData("f30bf3"+HexUtils.IntToHex("62"),etBroadcast.getText().toString(),124);
                break;
            case R.id.tv_set_address:
                if(isBroadcast){
                    BleLog.toast("修改广播信息后,不能与该功能同时修改");
                    return;
                }
                if(TextUtils.isEmpty(etSetAddress.getText().toString())){
                    BleLog.toast("MAC不能为空");
                    return;
                }
                // Colons are removed before both the hex check and the send, so AA:BB:CC:DD:EE:FF
                // is checked and sent as AABBCCDDEEFF, which is twelve characters.
                if(!BleUtil.isHex(etSetAddress.getText().toString().replaceAll(":",""))){
                    BleLog.toast("只能输入十六进制字符");
                    return;
                }
                bleManagerUtils.sendData("f309f306",etSetAddress.getText().toString().replaceAll(":",""),12);
                break;
            case R.id.tv_set_dfu:
                if(isBroadcast){
                    BleLog.toast("修改广播信息后,不能与该功能同时修改");
                    return;
                }
                // This overload takes only the prefix, so no field is read or checked before it is
                // sent.
                bleManagerUtils.sendData("f30af3");
                BleLog.toast("进入OTA-DFU模式");
                break;
            case R.id.tv_set_major:
                if(isBroadcast){
                    BleLog.toast("修改广播信息后,不能与该功能同时修改");
                    return;
                }
                String major=etSetMajor.getText().toString();
                if(TextUtils.isEmpty(major)){
                    BleLog.toast("Major内容不能为空");
                    return;
                }
                // 65535 is the largest value four hex characters can hold, matching the length 4
                // given to sendNumber. Text that is no int, too long or not digits, counts as too
                // large.
                int majorValue;
                try {
                    majorValue=Integer.valueOf(major);
                } catch (NumberFormatException e) {
                    majorValue=Integer.MAX_VALUE;
                }
                if(majorValue>65535){
                    BleLog.toast("不能超过65535");
                    return;
                }
                // The entered text, not majorValue, goes to IntToHex. For example, 70000 is
                // refused, 99999999999 fails to parse and is refused as MAX_VALUE, and 65535
                // passes.
                bleManagerUtils.sendNumber("f303f302", HexUtils.IntToHex(major),4);
               break;
            case R.id.tv_set_minor:
                if(isBroadcast){
                    BleLog.toast("修改广播信息后,不能与该功能同时修改");
                    return;
                }
                String minor=etSetMinor.getText().toString();
                if(TextUtils.isEmpty(minor)){
                    BleLog.toast("Minor内容不能为空");
                    return;
                }
                int minorValue;
                try {
                    minorValue=Integer.valueOf(minor);
                } catch (NumberFormatException e) {
                    minorValue=Integer.MAX_VALUE;
                }
                if(minorValue>65535){
                    BleLog.toast("不能超过65535");
                    return;
                }
                // Same rules as major: empty text is refused, anything above 65535 or not parsable
                // as an int is refused, and the text then goes to sendNumber with length 4.
                bleManagerUtils.sendNumber("f304f302", HexUtils.IntToHex(minor),4);
                break;
            case R.id.tv_set_name:
                if(isBroadcast){
                    BleLog.toast("修改广播信息后,不能与该功能同时修改");
                    return;
                }
                // An empty name passes this check and is then caught by the empty check. A valid
                // name is turned into hex by str2Hex and sent with length 24.
                if(isContainChinese(etSetName.getText().toString())){
                    BleLog.toast("不能输入中文");
                    return;
                }
                if(TextUtils.isEmpty(etSetName.getText().toString())){
                    BleLog.toast("Name不能为空");
                    return;
                }
                String name=etSetName.getText().toString();
                bleManagerUtils.sendData("f305f312",HexUtils.str2Hex(name),24);
                break;
            case R.id.tv_set_pwd:
                if(isBroadcast){
                    BleLog.toast("修改广播信息后,不能与该功能同时修改");
                    return;
                }
                if(TextUtils.isEmpty(etSetPwd.getText().toString())){
                    BleLog.toast("内容不能为空");
                    return;
                }
                // The password must be non-empty hex. It is sent as typed with length 12, and the
                // field starts out holding the intent's pwd value.
                if(!BleUtil.isHex(etSetPwd.getText().toString())){
                    BleLog.toast("只能输入十六进制字符");
                    return;
                }
                bleManagerUtils.sendData("f301f306",etSetPwd.getText().toString(),12);
                break;
            case R.id.tv_set_rssi:
                if(isBroadcast){
                    BleLog.toast("修改广播信息后,不能与该功能同时修改");
                    return;
                }
                // No field is read for this request; it is refused only while isBroadcast is set.
                bleManagerUtils.getRssi();
                break;
            case R.id.tv_set_uuid:
                if(isBroadcast){
                    BleLog.toast("修改广播信息后,不能与该功能同时修改");
                    return;
                }
                if(TextUtils.isEmpty(etSetUuid.getText().toString())){
                    BleLog.toast("uuid内容不能为空");
                    return;
                }
                if(!BleUtil.isHex(etSetUuid.getText().toString())){
                    BleLog.toast("只能输入十六进制字符");
                    return;
                }
                // The UUID must be non-empty hex and is sent with length 32, the same number of
                // characters that bindView cuts from the broadcast for this field.
                bleManagerUtils.sendData("f302f316",etSetUuid.getText().toString(),32);
                break;
        }
    }

    /**
     * Returns true as soon as find meets any character from U+4E00 to U+9FA5, the main CJK
     * ideograph block. An empty string returns false.
     */
    public static boolean isContainChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEventMessage(EveMessage message){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects every device known to BleManager, not only the one at mac, so closing this
        // screen drops all BLE connections.
        BleManager.getInstance().disconnectAllDevice();
        EventBus.getDefault().unregister(this);
    }
}
