/*
 * Drives a sensor through the BleManager library: each request stores its command in curCmd and
 * writes that command's text code, and replies arriving as broadcasts through mRecvListener are
 * parsed by ParseData according to curCmd. Parsed readings go out as InspectionData through the
 * inherited OnRecvData, which fans out to the shared listener list. A spectrum takes two
 * exchanges: GetSpectrum sends RK, that reply is kept and triggers the spectrum command, and the
 * spectrum packets are accumulated until an FF FF terminator, then scaled using the RK reply. Init
 * must run before any request, since requests write through the field it sets.
 */
package cn.valdafen.edm2.hardware.sensor;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.bean.sensor.BleDeviceInfo;
import cn.valdafen.edm2.bean.sensor.InspectionData;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

import com.bjzc.blemanager.BleManager;

import java.util.Set;

/***
 * 振测猫(ZCCat)
 */
public class ZCCat extends SensorBase {
    /**
     * Readings at or above this are treated as absent; ParseResult returns 11111112 when a tag is
     * missing or unparsable, so that value always fails the < check and leaves the field unset.
     */
    private static final double INCORECT_VALUE = 11111111f;
    /**
     * Set by Init; the Get methods and the RK-triggered spectrum write go through this field,
     * while scan, connect and disconnect call BleManager.getInstance() directly.
     */
    private BleManager bleManager = null;

    @Override
    public boolean Init(Activity context) {
        bleManager = BleManager.getInstance();
        // A null context uses the context-free init overload; success is the text "ok" in any
        // letter case, and any other text is treated as an error message.
        String result = context == null ? bleManager.init() : bleManager.init(context);
        if (result.compareToIgnoreCase("ok") == 0) {
            // The receive listener is registered only on success, so after a failed Init no
            // broadcasts reach ParseData.
            bleManager.setOnReceiveListener(mRecvListener);
            return true;
        }
        if(context != null){
            // The error text is shown only when a context exists to show it in.
            UIHelper.showToast(context, result);
        }
        return false;
    }

    @Override
    public void ScanDevices() {
        BleManager.getInstance().scan();
    }

    @Override
    public void Connect(String name, String address) {
        BleManager.getInstance().connect(name, address);
    }

    @Override
    public void DisConnect() {
        BleManager.getInstance().disconnect();
    }

    /**
     * Command whose reply is expected next. ParseData interprets every packet by this value, so a
     * reply that arrives after a newer command has been sent is parsed as the newer one.
     */
    private int curCmd = 0;

    private void ParseData(byte[] data) {

        // Decoded with the platform default charset; the spectrum case below works on the raw
        // bytes instead.
        String strData = new String(data);
        if (!StringUtils.isEmpty(strData)) {
            try {
                RenbetoLoger.e("ble inspection", "ParseData: " + strData);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A fresh object per packet, so each event carries only the fields parsed from that
        // packet.
        InspectionData inspectionData = new InspectionData();
        switch (curCmd) {
            case ZCCatCMD.CMD_GET_VERSION:
                inspectionData.setVersiong(strData);
                OnRecvData(DataType.TYPE_VERSION, inspectionData);
                break;

            case ZCCatCMD.CMD_GET_ELECTRICITY:
                inspectionData.setElectricity(strData);
                OnRecvData(DataType.TYPE_ELECTRICITY, inspectionData);
                break;

            case ZCCatCMD.CMD_GET_TEMPERATURE: {
                // Each CRLF-separated line is searched for both tags, and when several lines carry
                // the same tag the last one wins. Example: "T:25.3\r\ne:0.95" sets temperature
                // 25.3 and laser point 0.95.
                String[] list = strData.split("\r\n");
                for (int i = 0; i < list.length; i++) {
                    double t = ParseResult(list[i], "T:");
                    if (t < INCORECT_VALUE) {
                        inspectionData.setTemperature(t);
                    }

                    double e = ParseResult(list[i], "e:");
                    if (e < INCORECT_VALUE) {
                        inspectionData.setLaserPoint(e);
                    }
                }
                // Sent even when no line matched, with the fields left unset.
                OnRecvData(DataType.TYPE_TEMPERATURE, inspectionData);
            }
            break;

            case ZCCatCMD.CMD_GET_ACCELERATION: {
                String[] list = strData.split("\r\n");
                for (int i = 0; i < list.length; i++) {
                    double a = ParseResult(list[i], "a:");
                    if (a < INCORECT_VALUE) {
                        inspectionData.setAcceleration(a);
                    }
                }
                OnRecvData(DataType.TYPE_ACCELERATION, inspectionData);
            }
            break;

            case ZCCatCMD.CMD_GET_SPEED: {
                String[] list = strData.split("\r\n");
                for (int i = 0; i < list.length; i++) {
                    double v = ParseResult(list[i], "v:");
                    if (v < INCORECT_VALUE) {
                        inspectionData.setSpeed(v);
                    }
                }
                OnRecvData(DataType.TYPE_SPEED, inspectionData);
            }
            break;

            case ZCCatCMD.CMD_GET_DISPLACEMENT: {
                String[] list = strData.split("\r\n");
                for (int i = 0; i < list.length; i++) {
                    double d = ParseResult(list[i], "d:");
                    if (d < INCORECT_VALUE) {
                        inspectionData.setDisplacement(d);
                    }
                }
                OnRecvData(DataType.TYPE_DISPLACEMENT, inspectionData);
            }
            break;
            case ZCCatCMD.CMD_GET_REVOLUTIONS: {
                String[] list = strData.split("\r\n");
                for (int i = 0; i < list.length; i++) {
                    // Same scheme as temperature: R: gives the revolution value and e: the cursor
                    // number.
                    double r = ParseResult(list[i], "R:");
                    if (r < INCORECT_VALUE) {
                        inspectionData.setRevolution(r);
                    }

                    double e = ParseResult(list[i], "e:");
                    if (e < INCORECT_VALUE) {
                        inspectionData.setCursorNum(e);
                    }
                }
                OnRecvData(DataType.TYPE_REVOLUTIONS, inspectionData);
            }
            break;
            case ZCCatCMD.CMD_GET_RK: {
                // The RK reply is kept for ParseRK and the spectrum request goes out at once,
                // using the codes GetSpectrum stored; with the defaults the written text is the
                // spectrum code followed by 05, 03, 02 and 01.
                _RK = strData;
                // curCmd is switched before writing so the packets that follow are accumulated as
                // spectrum data.
                curCmd = ZCCatCMD.CMD_GET_SPECTRUM;
                bleManager.write(ZCCatCMD.GetCmd(ZCCatCMD.CMD_GET_SPECTRUM) + _freq + _length + _hl_freq + _type, true);
            }
            break;

            case ZCCatCMD.CMD_GET_SPECTRUM: {
                // 数据结尾是 FF FF
                if (data.length >= 2 && (int) (data[data.length - 1] & 0x00FF) == 0xFF && (int) (data[data.length - 2] & 0x00FF) == 0xFF) {
                    // The two terminator bytes are dropped, then the scaled samples and the raw
                    // accumulated bytes are sent together. GetSpectrum, not this case, empties the
                    // buffer before the next request.
                    AddSpectrumData(data, data.length - 2);
                    inspectionData.setSpectrumData(CalcSpectrumData());
                    inspectionData.setSpectrumOrinalData(_spectrumData);
                    OnRecvData(DataType.TYPE_SPECTRUM, inspectionData);
                } else {
                    // Packets before the terminator are appended whole and raise no event.
                    AddSpectrumData(data, data.length);
                    RenbetoLoger.e("sensor", String.format("CMD_GET_SPECTRUM: length:%d last data 0x%02x 0x%02x", data.length, data[Math.max(0, data.length - 2)], data[data.length - 1]));
                }
            }
            break;

            default:
                break;
        }
    }

    private byte[] _spectrumData = null;

    /**
     * Appends the first length bytes of data by allocating a new array and copying both parts.
     * Example: 4 bytes held plus a 6-byte final packet with length 4 give an 8-byte buffer.
     */
    private void AddSpectrumData(byte[] data, int length) {
        int cur_length = 0;
        if (_spectrumData == null) {
            cur_length = 0;
        } else {
            cur_length = _spectrumData.length;
        }
        byte[] new_data = new byte[cur_length + length];
        if (cur_length > 0) {
            System.arraycopy(_spectrumData, 0, new_data, 0, cur_length);
        }
        System.arraycopy(data, 0, new_data, cur_length, length);
        _spectrumData = new_data;
    }

    private double[] CalcSpectrumData() {
        if (_spectrumData == null) {
            return null;
        }

        // Samples are 2 bytes each; an odd trailing byte is ignored, and fewer than 2 bytes give
        // null.
        int length = _spectrumData.length / 2;
        if (length < 1) {
            return null;
        }

        short[] data = new short[length];
        // Summed in a long so adding many 16-bit values does not overflow.
        long sum = 0;
        for (int i = 0; i < length; i++) {
            // Little-endian signed 16-bit, low byte first. Example: 0x34, 0x12 give 0x1234 = 4660;
            // 0xFF, 0xFF give 0xFFFF, which the short cast turns into -1.
            data[i] = (short) ((char) (_spectrumData[i * 2] & 0xff) + (char) (_spectrumData[i * 2 + 1] << 8 & 0xff00));
            sum += data[i];
        }

        // The baseline is the mean sample, truncated toward zero by integer division; subtracting
        // it removes the constant offset before scaling.
        short baseLine = (short) (sum / length);

        double k = ParseRK();
        //计算波形图  k*(freq-baseLine)
        double[] spectrumData = new double[length];
        for (int i = 0; i < length; i++) {
            spectrumData[i] = k * (data[i] - baseLine);
        }

        return spectrumData;
    }

    /**
     * Raw text of the last RK reply; it is set before any spectrum packet is parsed, because the
     * spectrum command is sent only from the RK case.
     */
    private String _RK;

    // 如果按照高频，那么就取对应后三个数字
    private double ParseRK() {
        // The RK reply is read as a comma-separated list. Without high frequency the index is 0, 1
        // or 2 for type 02, 01 or 04; with it, three places later.
        String[] array = _RK.split(",");
        boolean high = _hl_freq.compareToIgnoreCase("01") == 0;
        double k = 1.0f;

        try {
            if (_type.compareToIgnoreCase("02") == 0) {
                int index = 0;
                if (high) {
                    index = 3;
                }
                k = Double.parseDouble(array[index]);
                k = k * 5.0f;
            } else if (_type.compareToIgnoreCase("01") == 0) {
                int index = 1;
                if (high) {
                    index = 4;
                }
                k = Double.parseDouble(array[index]);
                k = k * 5.0f;
            } else if (_type.compareToIgnoreCase("04") == 0) {
                int index = 2;
                if (high) {
                    index = 5;
                }
                k = Double.parseDouble(array[index]);
                // Type 04 gets an extra factor of 1000 on top of the common factor of 5.
                k = k * 5.0f * 1000;
            } else {
                // An unknown type returns 1.0 directly and skips the division by 65536.
                return k;
            }
            // Example: RK "2,3,4,5,6,7", type 01, low: array[1] = 3, times 5 gives 15, divided by
            // 65536 gives about 0.000229.
            k = k / 65536f;
        } catch (Exception ex) {
            // A short list or a non-numeric entry falls back to 1.0, leaving samples unscaled
            // apart from the baseline.
            k = 1.0f;
        }
        return k;
    }

    /**
     * Parses everything after the first occurrence of tag to the end of the line, so "a:1.5" gives
     * 1.5 but "a:1.5mm" fails. A missing tag or a parse failure yields 11111112, which callers
     * filter against INCORECT_VALUE.
     */
    private double ParseResult(String data, String tag) {
        double result = 11111112f;
        int index = data.indexOf(tag);
        if (index == -1) {
            return result;
        }

        String v = data.substring(index + tag.length());

        try {
            return Double.parseDouble(v);
        } catch (Exception ex) {
            RenbetoLoger.e("ParseResult", "ParseResult: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Turns BleManager broadcasts into listener events: a found device becomes a BleDeviceInfo,
     * the three GATT actions become state codes, and data-available payloads go to ParseData.
     */
    private BleManager.OnReceiveListener mRecvListener = new BleManager.OnReceiveListener() {
        @Override
        public void onShowMessage(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                RenbetoLoger.e("ble inspection", "detect ble device: " + device.getName() + "," + device.getAddress());
                BleDeviceInfo bleDevice = new BleDeviceInfo();
                bleDevice.setAddress(device.getAddress());
                bleDevice.setName(device.getName());
                OnRecvData(DataType.TYPE_SCAN_BLE_DEVICE, bleDevice);
            } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                OnRecvData(DataType.TYPE_STATE, new Integer(SensorState.STATE_CONNECTED));
                RenbetoLoger.e("ble inspection", "connected success! ");

            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                OnRecvData(DataType.TYPE_STATE, new Integer(SensorState.STATE_DISCONNECTED));
                RenbetoLoger.e("ble inspection", "device disconnected! ");
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                //通道允许使用
                OnRecvData(DataType.TYPE_STATE, new Integer(SensorState.STATE_READY));
                RenbetoLoger.e("ble inspection", "Channel ready! ");
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                RenbetoLoger.e("ble inspection", "recv data: " + new String(data));
                ParseData(data);
            }
        }
    };

    @Override
    public void GetVersion() {
        SendCmd(ZCCatCMD.CMD_GET_VERSION, false);
    }

    @Override
    public void GetElectricity() {
        SendCmd(ZCCatCMD.CMD_GET_ELECTRICITY, false);
    }

    @Override
    public void GetTemperature() {
        // Written directly rather than through SendCmd because this command takes a fixed suffix
        // after its code; curCmd is still set first so the reply is parsed as temperature.
        curCmd = ZCCatCMD.CMD_GET_TEMPERATURE;
        bleManager.write(ZCCatCMD.GetCmd(ZCCatCMD.CMD_GET_TEMPERATURE) + "6301", true);
    }

    @Override
    public void GetAcceleration() {
        SendCmd(ZCCatCMD.CMD_GET_ACCELERATION, true);
    }

    @Override
    public void GetSpeed() {
        SendCmd(ZCCatCMD.CMD_GET_SPEED, true);
    }

    @Override
    public void GetDisplacement() {
        SendCmd(ZCCatCMD.CMD_GET_DISPLACEMENT, true);
    }

    @Override
    public void GetRevolution() {
        // Same pattern as GetTemperature, with the suffix 01.
        curCmd = ZCCatCMD.CMD_GET_REVOLUTIONS;
        bleManager.write(ZCCatCMD.GetCmd(ZCCatCMD.CMD_GET_REVOLUTIONS) + "01", true);
    }


    /**
     * The sample rate is set on every GetSpectrum call. The other codes persist between calls, and
     * each one changes only when its argument matches a known value.
     */
    private String _freq = "05";
    private String _length = "03";
    private String _hl_freq = "02";
    private String _type = "01";

    @Override
    public void GetSpectrum(int dataType, int freq, int length, boolean high_freq) {
        //_freq代表采集频率（05=1028HZ,04=25600HZ），_length代表采集点数
        if (freq == 25600) {
            _freq = "04";
        } else {
            // Any rate other than exactly 25600 selects 05.
            _freq = "05";
        }

        // Only the five listed point counts change the code; any other length, such as 1000, keeps
        // the previous value, which starts as 03 (4096 points by this mapping).
        switch (length) {
            case 1024:
                _length = "01";
                break;
            case 2048:
                _length = "02";
                break;
            case 4096:
                _length = "03";
                break;
            case 8192:
                _length = "04";
                break;
            case 16384:
                _length = "05";
                break;
            default:
                break;
        }

        // A dataType outside the three constants keeps the previous _type.
        if (dataType == IInspectionSensor.DATA_TYPE_SPEED) {
            _type = "01";
        } else if (dataType == IInspectionSensor.DATA_TYPE_ACCELERATION) {
            _type = "02";
        } else if (dataType == IInspectionSensor.DATA_TYPE_DISPLAYMENT) {
            _type = "04";
        }

        if (high_freq) {
            _hl_freq = "01";
        } else {
            _hl_freq = "02";
        }

        //重新接收频谱
        _spectrumData = null;

        // The RK request starts the exchange; its reply in ParseData sends the spectrum command
        // with the codes set above.
        SendCmd(ZCCatCMD.CMD_GET_RK, false);
    }

    /**
     * Sets curCmd before writing so the reply, which arrives later through mRecvListener, is
     * parsed for this command.
     */
    public void SendCmd(int cmd, boolean response) {
        curCmd = cmd;
        bleManager.write(ZCCatCMD.GetCmd(cmd), response);
    }

    @Override
    public Set<BluetoothDevice> getBondedDevices() {
        return null;
    }

    /**
     * Maps the local command ids to the text codes written to the device; these ids are held in
     * curCmd and are separate from the DataType codes used in events.
     */
    static class ZCCatCMD {
        static private final int CMD_GET_VERSION = 0;
        static private final int CMD_GET_ELECTRICITY = 1;
        static private final int CMD_GET_TEMPERATURE = 2;
        static private final int CMD_GET_ACCELERATION = 3;
        static private final int CMD_GET_SPEED = 4;
        static private final int CMD_GET_DISPLACEMENT = 5;
        static private final int CMD_GET_REVOLUTIONS = 6;
        static private final int CMD_GET_RK = 7;
        static private final int CMD_GET_SPECTRUM = 8;

        /**
         * An unknown id yields an empty string, which SendCmd would then write as the whole
         * command.
         */
        static public String GetCmd(int cmd) {
            String s = "";
            switch (cmd) {
                case CMD_GET_VERSION:
                    s = "VR";
                    break;

                case CMD_GET_ELECTRICITY:
                    s = "BV";
                    break;

                case CMD_GET_TEMPERATURE: //激光温度
                    s = "0B0B";
                    break;

                case CMD_GET_ACCELERATION: //加速度
                    s = "1F11";
                    break;

                case CMD_GET_SPEED: //速度
                    s = "1F12";
                    break;

                case CMD_GET_DISPLACEMENT: //振幅
                    s = "1F13";
                    break;

                case CMD_GET_REVOLUTIONS: //转速
                    s = "0F31";
                    break;

                case CMD_GET_RK:
                    s = "RK";
                    break;

                case CMD_GET_SPECTRUM: //频谱
                    s = "0e";
                    break;

                default:
                    break;
            }
            return s;
        }

    }
}
