/*
 * Maps a mesh device's numeric type code, together with its connection status, to an Android
 * drawable resource ID, and maps a type code to a display name. Each code is split in two. The
 * high part (code >> 8) picks a family such as gateway, switch, socket, remote or panel, or light.
 * For the light families 160 to 166, the low byte (code & 0xFF) then picks the specific model or
 * lamp shape. getDeviceIcon and getDeviceIconByNetPid share one table and differ only in where the
 * code comes from: the deviceType field or the decimal mNetPid string. getDeviceOnIcon gives the
 * on-state image from much the same table. All methods are static, use no fields, and build a new
 * list or value on each call; getOnIconResources and getDeviceTypes return two 18-entry lists that
 * line up index by index.
 */
package com.tuya.smart.common;

import android.content.Context;

import com.telink.bluetooth.light.ConnectionStatus;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * device icon helper
 */
public class DeviceIconHelper {

    /**
     * Returns a drawable ID from device.deviceType and device.mConnectionStatus; device must be
     * non-null because its fields are read at once. The high part of the type picks the family,
     * and for families 160 to 166 a nested switch on the low byte picks the model. Inside a
     * family, the status chooses an image through chained == tests. A status that is none of ON,
     * OFF or OFFLINE, including null, therefore falls to the last branch of each chain and causes
     * no exception.
     */
    public static int getDeviceIcon(Device device) {
        // Returned only by the outer default, for any high part not listed below. It is the
        // off-state unknown-light image, while family 176 and the light-family default return
        // other unknown-light images.
        int result = R.drawable.icon_device_unknow_light_off;
        // The code is read once into a local, and both the family switch and the nested low-byte
        // switch use this same value.
        int deviceType = device.deviceType;
        // The shift is arithmetic, so only codes from 0 to 0xFFFF can hit a listed case: 0xC001
        // (49153) gives 192. A negative code gives a negative result and a code above 0xFFFF gives
        // a result above 255, so both reach the default.
        switch (deviceType >> 8) {
            // Codes 0xB000 to 0xB0FF get the on-state unknown-light image whatever the status, so
            // the off and offline unknown-light images are never returned for this family.
            case 176:
                return R.drawable.icon_device_unknow_light_on;
                //网关
            case 193:
                // Every branch of this chain yields the same gateway image, so a gateway shows one
                // icon for ON, OFF, OFFLINE and any other status.
                return device.mConnectionStatus == ConnectionStatus.ON ? R.drawable.icon_device_gateway_on :
                        device.mConnectionStatus == ConnectionStatus.OFF ? R.drawable.icon_device_gateway_on :
                                device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                        R.drawable.icon_device_gateway_on : R.drawable.icon_device_gateway_on;
                //强电开关
            case 195:
                // ON, OFF and OFFLINE each have their own switch image. Any other status, null
                // included, falls through to the on image rather than the offline one.
                return device.mConnectionStatus == ConnectionStatus.ON ? R.drawable.icon_device_switch_on :
                        device.mConnectionStatus == ConnectionStatus.OFF ? R.drawable.icon_device_switch_off :
                                device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                        R.drawable.icon_device_switch_offline : R.drawable.icon_device_switch_on;
                //强电插座
            case 196:
                // Follows the switch pattern: three status images, and a status outside those
                // three gets the on image.
                return device.mConnectionStatus == ConnectionStatus.ON ? R.drawable.icon_device_socket_on :
                        device.mConnectionStatus == ConnectionStatus.OFF ? R.drawable.icon_device_socket_off :
                                device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                        R.drawable.icon_device_socket_offline : R.drawable.icon_device_socket_on;
            // In this family the full code is compared rather than the low byte, so only 0xC000,
            // 0xC001 and 0xC002 get dedicated icons, and every other 0xC0xx code shares one
            // fallback.
            case 192: {
                //遥控
                if (deviceType == 0xC000) {
                    // For these three devices, anything other than ON or OFF (OFFLINE, null or
                    // another value) shows the offline image, unlike the switch and socket chains,
                    // which fall back to on.
                    return device.mConnectionStatus == ConnectionStatus.ON ?
                            R.drawable.icon_device_remote_control_on :
                            device.mConnectionStatus == ConnectionStatus.OFF
                                    ? R.drawable.icon_device_remote_control_off :
                                    R.drawable.icon_device_remote_control_offline;
                }
                //开关面板
                else if (deviceType == 0xC001) {
                    // Same two-test shape as the remote: OFFLINE is not tested directly, it simply
                    // lands in the final offline branch along with any other status.
                    return device.mConnectionStatus == ConnectionStatus.ON ?
                            R.drawable.icon_device_panel_switch_on :
                            device.mConnectionStatus == ConnectionStatus.OFF ?
                                    R.drawable.icon_device_panel_switch_off :
                                    R.drawable.icon_device_panel_switch_offline;
                }
                else if (deviceType == 0xC002) {
                    // Code 0xC002 has icons here but no name in getDeviceName, which leaves its
                    // name at the starting value.
                    return device.mConnectionStatus == ConnectionStatus.ON ? R.drawable.icon_device_key_switch_on :
                            device.mConnectionStatus == ConnectionStatus.OFF ? R.drawable.icon_device_key_switch_off :
                                    R.drawable.icon_device_key_switch_offline;
                }
                // Any other 0xC0xx code, for example 0xC003, returns the on-state unknown-light
                // image without looking at the status.
                return R.drawable.icon_device_unknow_light_on;
            }
            // Family 167 has no offline image. OFFLINE shows the off image and an unlisted status
            // shows the on image, so only ON and OFF are told apart.
            case 167: {
                return device.mConnectionStatus == ConnectionStatus.ON ?
                        R.drawable.icon_switch_on : device.mConnectionStatus == ConnectionStatus.OFF ?
                        R.drawable.icon_switch_off : device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                        R.drawable.icon_switch_off : R.drawable.icon_switch_on;
            }
            // Families 160 to 166 share one lookup keyed only on the low byte, so 0xA001 and
            // 0xA601 resolve to the same droplight images. The family number decides nothing
            // beyond entry into this block.
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166: {
                // The local is a copy of the whole code. Masking with 0xFF below keeps bits 0 to
                // 7: for 0xA0A1 (41121) the outer switch saw 160 and this switch sees 0xA1, which
                // is 161, giving the ul100 images.
                int lightSubType = deviceType;
                switch (lightSubType & 0xFF) {
                    // Low byte 160 can occur under any family here, for example 0xA3A0. For this
                    // and the other named model cases down to 174, OFFLINE and any other non-ON
                    // status show the off image, so only ON differs.
                    case 160: {
                        //SL50
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_sl50_on :
                                device.mConnectionStatus == ConnectionStatus.OFF
                                        ? R.drawable.icon_sl50_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE
                                                ? R.drawable.icon_sl50_off :
                                                R.drawable.icon_sl50_off;
                    }
                    // Low byte 37 (0x25) follows the same two-image pattern; getDeviceOnIcon is
                    // also status-dependent for this byte instead of always returning the on
                    // image.
                    case 37: {
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_glbt_on : device.mConnectionStatus == ConnectionStatus.OFF
                                ? R.drawable.icon_device_glbt_off : device.mConnectionStatus == ConnectionStatus.OFFLINE
                                ? R.drawable.icon_device_glbt_off : R.drawable.icon_device_glbt_off;
                    }
                    // Reached for 0xA0A1 through 0xA6A1; the nested switch ignores which of the
                    // seven families carried the byte.
                    case 161: {
                        //ul100
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_ul100_on : device.mConnectionStatus == ConnectionStatus.OFF
                                ? R.drawable.icon_ul100_off : device.mConnectionStatus == ConnectionStatus.OFFLINE
                                ? R.drawable.icon_ul100_off : R.drawable.icon_ul100_off;
                    }
                    // Case order does not matter in a Java switch, so 163 appearing before 162 has
                    // no effect on which branch a code takes.
                    case 163: {
                        //SL35
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_sl35_on : device.mConnectionStatus == ConnectionStatus.OFF
                                ? R.drawable.icon_sl35_off : device.mConnectionStatus == ConnectionStatus.OFFLINE
                                ? R.drawable.icon_sl35_off : R.drawable.icon_sl35_off;
                    }
                    case 162: {
                        //SL25
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_sl25_on : device.mConnectionStatus == ConnectionStatus.OFF
                                ? R.drawable.icon_sl25_off : device.mConnectionStatus == ConnectionStatus.OFFLINE
                                ? R.drawable.icon_sl25_off : R.drawable.icon_sl25_off;
                    }
                    case 164: {
                        //ASL-TEM
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_asltem_on : device.mConnectionStatus == ConnectionStatus.OFF
                                ? R.drawable.icon_asltem_off : device.mConnectionStatus == ConnectionStatus.OFFLINE
                                ? R.drawable.icon_asltem_off : R.drawable.icon_asltem_off;
                    }
                    case 165: {
                        //FL50
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_fl50_on : device.mConnectionStatus == ConnectionStatus.OFF
                                ? R.drawable.icon_fl50_off : device.mConnectionStatus == ConnectionStatus.OFFLINE
                                ? R.drawable.icon_fl50_off : R.drawable.icon_fl50_off;
                    }
                    // Low bytes 168 and up look like family numbers but are only model codes here;
                    // 0xA2A8 (41640) reaches this BL400 case through family 162.
                    case 168: {
                        //BL400
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_bl400_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_bl400_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_bl400_off : R.drawable.icon_bl400_off;

                    }
                    // Low byte 8 gets the BL200 images, while getDeviceName names the same byte
                    // through the light_a_bulb string instead of a model literal.
                    case 8: {
                        //BL200
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_bl200_bt_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_bl200_bt_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_bl200_bt_off : R.drawable.icon_bl200_bt_off;
                    }
                    // FL200, HL100, HL200, PL300, WL400 and GL3 below all use the same on/off-only
                    // pattern: an offline device looks the same as one that is switched off.
                    case 169: {
                        //FL200
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_fl200_bt_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_fl200_bt_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_fl200_bt_off : R.drawable.icon_fl200_bt_off;
                    }
                    case 170: {
                        //HL100
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_hl100_bt_on : device.mConnectionStatus == ConnectionStatus.OFF
                                ? R.drawable.icon_hl100_bt_off : device.mConnectionStatus == ConnectionStatus.OFFLINE
                                ? R.drawable.icon_hl100_bt_off : R.drawable.icon_hl100_bt_off;
                    }
                    case 171: {
                        //HL200
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_hl200_bt_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_hl200_bt_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_hl200_bt_off : R.drawable.icon_hl200_bt_off;

                    }
                    case 172: {
                        //PL300
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_pl300_bt_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_pl300_bt_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_pl300_bt_off : R.drawable.icon_pl300_bt_off;
                    }
                    case 173: {
                        //WL400
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_wl400_bt_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_wl400_bt_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_wl400_bt_off : R.drawable.icon_wl400_bt_off;
                    }
                    case 174: {
                        //GL3
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_gl3_bt_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_gl3_bt_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_gl3_bt_off : R.drawable.icon_gl3_bt_off;
                    }
                    // From here the generic lamp shapes each have three images. OFFLINE and any
                    // unlisted status, null included, both show the offline image rather than the
                    // off one.
                    case 16: {
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_scene_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_scene_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_scene_light_offline :
                                                R.drawable.icon_device_scene_light_offline;
                    }
                    // Low byte 0 is the smallest shape code; a code such as 0xA000 (40960) lands
                    // here.
                    case 0: {
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_lightwiths_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_lightwiths_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_lightwiths_light_offline :
                                                R.drawable.icon_device_lightwiths_light_offline;
                    }
                    case 1: {
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_droplight_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_droplight_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_droplight_offline :
                                                R.drawable.icon_device_droplight_offline;
                    }
                    case 2: {
                        //track rail light
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_tarck_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_tarck_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_tarck_light_offline :
                                                R.drawable.icon_device_tarck_light_offline;
                    }
                    case 4: {
                        //Panel light
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_pane_lamp_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_pane_lamp_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_pane_lamp_offline :
                                                R.drawable.icon_device_pane_lamp_offline;
                    }
                    case 3: {
                        //TABLE LAMP
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_table_lamp_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_table_lamp_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_table_lamp_offline :
                                                R.drawable.icon_device_table_lamp_offline;
                    }
                    case 5: {
                        //DESK LAMP
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_desklamp_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_desklamp_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_desklamp_offline :
                                                R.drawable.icon_device_desklamp_offline;
                    }
                    // Low bytes 6 and 7 share the ceiling-light images, although getDeviceName
                    // gives them different strings.
                    case 6:
                    case 7: {
                        //ceiling light
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_ceiling_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_ceiling_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_ceiling_light_offline :
                                                R.drawable.icon_device_ceiling_light_offline;
                    }
                    case 11: {
                        //G_BULB
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_glamp_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_glamp_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_glamp_offline :
                                                R.drawable.icon_device_glamp_offline;
                    }
                    case 9: {
                        //candle light
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_candle_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_candle_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_candle_light_offline :
                                                R.drawable.icon_device_candle_light_offline;
                    }
                    case 10: {
                        //br bulb
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_br_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_br_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_br_light_offline :
                                                R.drawable.icon_device_br_light_offline;
                    }
                    case 13: {
                        //mr16 spot light
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_devive_mr16_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_devive_mr16_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_devive_mr16_offline :
                                                R.drawable.icon_devive_mr16_offline;
                    }
                    // Low byte 15 has no case, so a code such as 0xA00F falls to the default
                    // unknown-light images.
                    case 14: {
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_par_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_par_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_par_offline :
                                                R.drawable.icon_device_par_offline;
                    }
                    case 17: {
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_gimbal_spot_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_gimbal_spot_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_gimbal_spot_light_offline :
                                                R.drawable.icon_device_gimbal_spot_light_offline;
                    }
                    // The codes in the 32 to 34 range are handled in this block, while gaps such
                    // as 20 to 31, 35 and 36 go to the default.
                    case 34:{
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_canister_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_canister_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_canister_light_offline :
                                                R.drawable.icon_device_canister_light_offline;
                    }
                    case 32:{
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_t5t8_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_t5t8_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_t5t8_light_offline :
                                                R.drawable.icon_device_t5t8_light_offline;
                    }
                    case 33:{
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_t5t8_integral_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_t5t8_integral_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_t5t8_integral_offline :
                                                R.drawable.icon_device_t5t8_integral_offline;
                    }
                    case 12:{
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_gu10_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_gu10_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_gu10_offline :
                                                R.drawable.icon_device_gu10_offline;
                    }
                    // The booster has a single image, returned for every status, so its status
                    // cannot be read from the icon.
                    case 19: {
                        // Low byte 19 under any family, for example 0xA613 (42515), returns this
                        // image.
                        return R.drawable.icon_device_booster;
                    }
                    case 18: {
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_special_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_special_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_special_light_offline :
                                                R.drawable.icon_device_special_light_offline;
                    }
                    // Only ON is tested. OFF, OFFLINE and any other status all give the off image,
                    // which matches what the three-test chains of the other models produce.
                    case 177: {
                        //PL100
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_pl100_bt_on : R.drawable.icon_pl100_bt_off;
                    }
                    // Any low byte not listed above shows the generic light icons, with separate
                    // on, off and offline images.
                    default:
                        // For example 0xA0FF with status OFFLINE returns
                        // icon_device_unknow_light_offline.
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_unknow_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_unknow_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_unknow_light_offline :
                                                R.drawable.icon_device_unknow_light_offline;
                }
            }

            // Reached for high parts such as 194 (0xC2xx), 197 and up, 168 to 175, anything below
            // 160, negative codes and codes above 0xFFFF.
            default:
                return result;
        }
    }

    /**
     * Same mapping as getDeviceIcon, but the code is taken by parsing device.mNetPid as a base-10
     * integer, so the string must hold the decimal value: "41121" for 0xA0A1. Integer.parseInt
     * throws NumberFormatException for null, for text with non-digit characters such as "A0A1", or
     * for values beyond int range; none of these is caught here.
     */
    public static int getDeviceIconByNetPid(Device device) {
        // Same off-state unknown-light fallback as getDeviceIcon, returned only by the outer
        // default.
        int result = R.drawable.icon_device_unknow_light_off;
        // Parsed in radix 10. For example, "49152" becomes 0xC000, and "40997" becomes 0xA025,
        // which goes through family 160 to low byte 37.
        int netPid = Integer.parseInt(device.mNetPid);
        // Family selection works as in getDeviceIcon: a parsed value that is negative or above
        // 0xFFFF reaches the default and gets the off-state unknown-light image.
        switch (netPid >> 8) {
            case 176:
                // A net pid of 45056 (0xB000) through 45311 gets the on-state unknown-light image
                // for every status.
                return R.drawable.icon_device_unknow_light_on;
                //网关
            case 193:
                // As in getDeviceIcon, every branch gives the gateway image, so status has no
                // effect for net pids 0xC100 to 0xC1FF.
                return device.mConnectionStatus == ConnectionStatus.ON ? R.drawable.icon_device_gateway_on :
                        device.mConnectionStatus == ConnectionStatus.OFF ? R.drawable.icon_device_gateway_on
                                : device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                R.drawable.icon_device_gateway_on : R.drawable.icon_device_gateway_on;
                //强电开关
            case 195:
                // Switch images: a status outside ON, OFF and OFFLINE gives the on image. A net
                // pid of "49920" (0xC300) takes this branch.
                return device.mConnectionStatus == ConnectionStatus.ON ? R.drawable.icon_device_switch_on :
                        device.mConnectionStatus == ConnectionStatus.OFF ? R.drawable.icon_device_switch_off
                                : device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                R.drawable.icon_device_switch_offline : R.drawable.icon_device_switch_on;
                //强电插座
            case 196:
                // Socket images follow the same rule; "50176" (0xC400) lands here.
                return device.mConnectionStatus == ConnectionStatus.ON ? R.drawable.icon_device_socket_on :
                        device.mConnectionStatus == ConnectionStatus.OFF ? R.drawable.icon_device_socket_off
                                : device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                R.drawable.icon_device_socket_offline : R.drawable.icon_device_socket_on;
            // So the two fields must agree for a dedicated icon. A net pid of 0xC001 paired with a
            // deviceType of 0xA0A1 returns the on-state unknown-light image, while a net pid of
            // 0xC0FF paired with a deviceType of 0xC000 returns remote-control images.
            case 192: {
                // these checks look at the device type itself, not the parsed net pid
                //遥控
                if (device.deviceType == 0xC000) {
                    // Status handling matches getDeviceIcon: ON and OFF get their own images, and
                    // everything else gets the offline image.
                    return device.mConnectionStatus == ConnectionStatus.ON ?
                            R.drawable.icon_device_remote_control_on :
                            device.mConnectionStatus == ConnectionStatus.OFF
                                    ? R.drawable.icon_device_remote_control_off :
                                    R.drawable.icon_device_remote_control_offline;
                }
                //开关面板
                else if (device.deviceType == 0xC001) {
                    return device.mConnectionStatus == ConnectionStatus.ON ?
                            R.drawable.icon_device_panel_switch_on :
                            device.mConnectionStatus == ConnectionStatus.OFF ?
                                    R.drawable.icon_device_panel_switch_off :
                                    R.drawable.icon_device_panel_switch_offline;
                }
                else if (device.deviceType == 0xC002) {
                    return device.mConnectionStatus == ConnectionStatus.ON ? R.drawable.icon_device_key_switch_on :
                            device.mConnectionStatus == ConnectionStatus.OFF ? R.drawable.icon_device_key_switch_off :
                                    R.drawable.icon_device_key_switch_offline;
                }
                // Reached when the net pid is in 0xC000 to 0xC0FF but deviceType is none of the
                // three tested codes.
                return R.drawable.icon_device_unknow_light_on;
            }
            // Family 167, parsed from "42752" through "43007", has no offline image: OFFLINE shows
            // off and an unlisted status shows on.
            case 167: {
                return device.mConnectionStatus == ConnectionStatus.ON ?
                        R.drawable.icon_switch_on : device.mConnectionStatus == ConnectionStatus.OFF ?
                        R.drawable.icon_switch_off : device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                        R.drawable.icon_switch_off : R.drawable.icon_switch_on;
            }
            // Families 160 to 166 again share one nested lookup that depends only on the low byte
            // of the parsed net pid.
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166: {
                // The copy is the parsed net pid, not deviceType, so in this block the model comes
                // from mNetPid alone. For example, "41137" (0xA0B1) gives low byte 177 and the
                // PL100 images.
                int lightSubType = netPid;
                switch (lightSubType & 0xFF) {
                    // The named model cases from here to 177 give the on image for ON and the off
                    // image for every other status.
                    case 160: {
                        //SL50
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_sl50_on :
                                device.mConnectionStatus == ConnectionStatus.OFF
                                        ? R.drawable.icon_sl50_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE
                                                ? R.drawable.icon_sl50_off :
                                                R.drawable.icon_sl50_off;
                    }
                    // Low byte 37 uses the same on/off-only images as in getDeviceIcon.
                    case 37: {
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_glbt_on : device.mConnectionStatus == ConnectionStatus.OFF
                                ? R.drawable.icon_device_glbt_off : device.mConnectionStatus == ConnectionStatus.OFFLINE
                                ? R.drawable.icon_device_glbt_off : R.drawable.icon_device_glbt_off;
                    }
                    case 161: {
                        //ul100
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_ul100_on : device.mConnectionStatus == ConnectionStatus.OFF
                                ? R.drawable.icon_ul100_off : device.mConnectionStatus == ConnectionStatus.OFFLINE
                                ? R.drawable.icon_ul100_off : R.drawable.icon_ul100_off;
                    }
                    case 163: {
                        //SL35
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_sl35_on : device.mConnectionStatus == ConnectionStatus.OFF
                                ? R.drawable.icon_sl35_off : device.mConnectionStatus == ConnectionStatus.OFFLINE
                                ? R.drawable.icon_sl35_off : R.drawable.icon_sl35_off;
                    }
                    case 162: {
                        //SL25
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_sl25_on : device.mConnectionStatus == ConnectionStatus.OFF
                                ? R.drawable.icon_sl25_off : device.mConnectionStatus == ConnectionStatus.OFFLINE
                                ? R.drawable.icon_sl25_off : R.drawable.icon_sl25_off;
                    }
                    case 164: {
                        //ASL-TEM
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_asltem_on : device.mConnectionStatus == ConnectionStatus.OFF
                                ? R.drawable.icon_asltem_off : device.mConnectionStatus == ConnectionStatus.OFFLINE
                                ? R.drawable.icon_asltem_off : R.drawable.icon_asltem_off;
                    }
                    case 165: {
                        //FL50
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_fl50_on : device.mConnectionStatus == ConnectionStatus.OFF
                                ? R.drawable.icon_fl50_off : device.mConnectionStatus == ConnectionStatus.OFFLINE
                                ? R.drawable.icon_fl50_off : R.drawable.icon_fl50_off;
                    }
                    // "41640" (0xA2A8) reaches this BL400 case by way of family 162.
                    case 168: {
                        //BL400
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_bl400_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_bl400_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_bl400_off : R.drawable.icon_bl400_off;

                    }
                    // Low byte 8 gives the BL200 images, as in getDeviceIcon.
                    case 8: {
                        //BL200
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_bl200_bt_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_bl200_bt_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_bl200_bt_off : R.drawable.icon_bl200_bt_off;
                    }
                    case 169: {
                        //FL200
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_fl200_bt_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_fl200_bt_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_fl200_bt_off : R.drawable.icon_fl200_bt_off;
                    }
                    case 170: {
                        //HL100
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_hl100_bt_on : device.mConnectionStatus == ConnectionStatus.OFF
                                ? R.drawable.icon_hl100_bt_off : device.mConnectionStatus == ConnectionStatus.OFFLINE
                                ? R.drawable.icon_hl100_bt_off : R.drawable.icon_hl100_bt_off;
                    }
                    case 171: {
                        //HL200
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_hl200_bt_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_hl200_bt_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_hl200_bt_off : R.drawable.icon_hl200_bt_off;

                    }
                    case 172: {
                        //PL300
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_pl300_bt_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_pl300_bt_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_pl300_bt_off : R.drawable.icon_pl300_bt_off;
                    }
                    case 173: {
                        //WL400
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_wl400_bt_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_wl400_bt_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_wl400_bt_off : R.drawable.icon_wl400_bt_off;
                    }
                    case 174: {
                        //GL3
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_gl3_bt_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_gl3_bt_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_gl3_bt_off : R.drawable.icon_gl3_bt_off;
                    }
                    // This PL100 case spells out OFF and OFFLINE, but the result per status is
                    // identical to getDeviceIcon's single ON test: on for ON and off for
                    // everything else.
                    case 177: {
                        //PL100
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_pl100_bt_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_pl100_bt_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_pl100_bt_off : R.drawable.icon_pl100_bt_off;
                    }
                    // The generic shapes from here to 18 keep three images each, with OFFLINE and
                    // any unlisted status both showing offline.
                    case 16: {
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_scene_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_scene_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_scene_light_offline :
                                                R.drawable.icon_device_scene_light_offline;
                    }
                    case 0: {
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_lightwiths_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_lightwiths_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_lightwiths_light_offline :
                                                R.drawable.icon_device_lightwiths_light_offline;
                    }
                    case 1: {
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_droplight_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_droplight_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_droplight_offline :
                                                R.drawable.icon_device_droplight_offline;
                    }
                    case 2: {
                        //track rail light
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_tarck_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_tarck_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_tarck_light_offline :
                                                R.drawable.icon_device_tarck_light_offline;
                    }
                    case 4: {
                        //Panel light
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_pane_lamp_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_pane_lamp_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_pane_lamp_offline :
                                                R.drawable.icon_device_pane_lamp_offline;
                    }
                    case 3: {
                        //TABLE LAMP
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_table_lamp_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_table_lamp_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_table_lamp_offline :
                                                R.drawable.icon_device_table_lamp_offline;
                    }
                    case 5: {
                        //DESK LAMP
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_desklamp_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_desklamp_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_desklamp_offline :
                                                R.drawable.icon_device_desklamp_offline;
                    }
                    // Low bytes 6 and 7 share the ceiling-light images here as well.
                    case 6:
                    case 7: {
                        //ceiling light
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_ceiling_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_ceiling_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_ceiling_light_offline :
                                                R.drawable.icon_device_ceiling_light_offline;
                    }
                    case 11: {
                        //G_BULB
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_glamp_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_glamp_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_glamp_offline :
                                                R.drawable.icon_device_glamp_offline;
                    }
                    case 9: {
                        //candle light
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_candle_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_candle_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_candle_light_offline :
                                                R.drawable.icon_device_candle_light_offline;
                    }
                    case 10: {
                        //br bulb
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_br_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_br_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_br_light_offline :
                                                R.drawable.icon_device_br_light_offline;
                    }
                    case 13: {
                        //mr16 spot light
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_devive_mr16_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_devive_mr16_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_devive_mr16_offline :
                                                R.drawable.icon_devive_mr16_offline;
                    }
                    case 14: {
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_par_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_par_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_par_offline :
                                                R.drawable.icon_device_par_offline;
                    }
                    case 17: {
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_gimbal_spot_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_gimbal_spot_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_gimbal_spot_light_offline :
                                                R.drawable.icon_device_gimbal_spot_light_offline;
                    }
                    case 34:{
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_canister_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_canister_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_canister_light_offline :
                                                R.drawable.icon_device_canister_light_offline;
                    }
                    case 32:{
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_t5t8_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_t5t8_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_t5t8_light_offline :
                                                R.drawable.icon_device_t5t8_light_offline;
                    }
                    case 33:{
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_t5t8_integral_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_t5t8_integral_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_t5t8_integral_offline :
                                                R.drawable.icon_device_t5t8_integral_offline;
                    }
                    case 12:{
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_gu10_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_gu10_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_gu10_offline :
                                                R.drawable.icon_device_gu10_offline;
                    }
                    // Booster: one image for every status.
                    case 19: {
                        return R.drawable.icon_device_booster;
                    }
                    case 18: {
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_special_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_special_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_special_light_offline :
                                                R.drawable.icon_device_special_light_offline;
                    }
                    // A low byte with no case, for example "41744" (0xA310, low byte 16), would
                    // not land here because 16 is listed. A low byte such as 15 or 35 does land
                    // here and gets the unknown-light images.
                    default:
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_unknow_light_on :
                                device.mConnectionStatus == ConnectionStatus.OFF ?
                                        R.drawable.icon_device_unknow_light_off :
                                        device.mConnectionStatus == ConnectionStatus.OFFLINE ?
                                                R.drawable.icon_device_unknow_light_offline :
                                                R.drawable.icon_device_unknow_light_offline;
                }
            }
            // As in getDeviceIcon, unlisted families get the off-state unknown-light image.
            default:
                return result;
        }
    }

    /**
     * Returns the image a device would show when on, built from device.deviceType. Status is
     * ignored except for low bytes 37 and 18 in families 160 to 166, which still follow
     * mConnectionStatus. The family and low-byte split is the same as in getDeviceIcon, and device
     * must be non-null.
     */
    public static int getDeviceOnIcon(Device device) {
        // Returned only when family 192 breaks out of the switch; every other path returns inside
        // it.
        int result = R.drawable.icon_device_unknow_light_on;
        int deviceType = device.deviceType;
        // Arithmetic shift as in getDeviceIcon, so negative codes and codes above 0xFFFF reach the
        // default.
        switch (deviceType >> 8) {
            case 176:
                // Family 176 gives the same image as in getDeviceIcon, which was already
                // status-independent.
                return R.drawable.icon_device_unknow_light_on;
            //网关
            case 193:
                // The gateway image is the same one getDeviceIcon returns for every status.
                return R.drawable.icon_device_gateway_on;
            //强电开关
            case 195:
                // Switch and socket families return their on images for any low byte in 0x00 to
                // 0xFF.
                return R.drawable.icon_device_switch_on;
            //强电插座
            case 196:
                return R.drawable.icon_device_socket_on;
            // As in getDeviceIcon, only the exact codes 0xC000, 0xC001 and 0xC002 get dedicated
            // images.
            case 192: {
                //遥控
                if (deviceType == 0xC000) {
                    return  R.drawable.icon_device_remote_control_on;
                }
                //开关面板
                else if (deviceType == 0xC001) {
                   return R.drawable.icon_device_panel_switch_on;
                }
                else if (deviceType == 0xC002) {
                    return R.drawable.icon_device_key_switch_on;
                }
                // Any other 0xC0xx code breaks out of the switch instead of returning, so it
                // reaches the final return of result, the on-state unknown-light image.
                // getDeviceIcon returns that same image directly for these codes.
                break;
            }
            // Family 167 always gets the switch on image here.
            case 167: {
                return  R.drawable.icon_switch_on;
            }
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166: {
                int lightSubType = deviceType;
                // The nested switch uses the low byte: 0xA3A0 gives 160 and the SL50 on image.
                switch (lightSubType & 0xFF) {
                    case 160: {
                        //SL50
                        return R.drawable.icon_sl50_on;
                    }
                    // Unlike its neighbours, this case still reads the status: only ON returns the
                    // on image, so this method can return icon_device_glbt_off for low byte 37.
                    case 37: {
                        return device.mConnectionStatus == ConnectionStatus.ON
                                ? R.drawable.icon_device_glbt_on : device.mConnectionStatus == ConnectionStatus.OFF
                                ? R.drawable.icon_device_glbt_off : device.mConnectionStatus == ConnectionStatus.OFFLINE
                                ? R.drawable.icon_device_glbt_off : R.drawable.icon_device_glbt_off;
                    }
                    case 161: {
                        //ul100
                        return  R.drawable.icon_ul100_on;
                    }
                    case 163: {
                        //SL35
                        return R.drawable.icon_sl35_on;
                    }
                    case 162: {
                        //SL25
                        return  R.drawable.icon_sl25_on;
                    }
                    case 164: {
                        //ASL-TEM
                        return  R.drawable.icon_asltem_on;
                    }
                    case 165: {
                        //FL50
                        return  R.drawable.icon_fl50_on;
                    }
                    case 168: {
                        //BL400
                        return R.drawable.icon_bl400_on;

                    }
                    case 8: {
                        //BL200
                        return R.drawable.icon_bl200_bt_on;
                    }
                    case 169: {
                        //FL200
                        return R.drawable.icon_fl200_bt_on;
                    }
                    case 170: {
                        //HL100
                        return  R.drawable.icon_hl100_bt_on;
                    }
                    case 171: {
                        //HL200
                        return  R.drawable.icon_hl200_bt_on;

                    }
                    case 172: {
                        //PL300
                        return   R.drawable.icon_pl300_bt_on;
                    }
                    case 173: {
                        //WL400
                        return R.drawable.icon_wl400_bt_on;
                    }
                    case 174: {
                        //GL3
                        return R.drawable.icon_gl3_bt_on;
                    }
                    // PL100 on image; this matches the last entry of getOnIconResources, paired
                    // with 177 in getDeviceTypes.
                    case 177: {
                        //PL100
                        return R.drawable.icon_pl100_bt_on;
                    }
                    // The plain shape codes return their on images; each matches the ON result of
                    // getDeviceIcon for the same low byte.
                    case 0:
                        return R.drawable.icon_device_lightwiths_light_on;
                    case 1:
                        return R.drawable.icon_device_droplight_on;
                    case 2:
                        return R.drawable.icon_device_tarck_light_on;
                    case 3:
                        return R.drawable.icon_device_table_lamp_on;
                    case 4:
                        return R.drawable.icon_device_pane_lamp_on;
                    case 5:
                        return R.drawable.icon_device_desklamp_on;
                    // Low bytes 6 and 7 share the ceiling on image, as in the other icon methods.
                    case 6:
                    case 7:
                        return R.drawable.icon_device_ceiling_light_on;
                    case 9:
                        return R.drawable.icon_device_candle_light_on;
                    case 10:
                        return R.drawable.icon_device_br_light_on;
                    case 11:
                        return R.drawable.icon_device_glamp_on;
                    case 12:
                        return R.drawable.icon_device_gu10_on;
                    case 13:
                        return R.drawable.icon_devive_mr16_on;
                    case 14:
                        return R.drawable.icon_device_par_on;
                    case 16:
                        return R.drawable.icon_device_scene_light_on;
                    case 17:
                        return R.drawable.icon_device_gimbal_spot_light_on;
                    // Low byte 18 keeps full status handling: ON gives the on image, OFF gives
                    // off, and OFFLINE, null or any other value gives offline.
                    case 18: {
                        if (device.mConnectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_special_light_on;
                        }
                        // Reached only when the status is not ON, so this method can return an off
                        // image for this byte.
                        if (device.mConnectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_special_light_off;
                        }
                        return R.drawable.icon_device_special_light_offline;
                    }
                    // The booster's only image, the same one getDeviceIcon uses for every status.
                    case 19:
                        return R.drawable.icon_device_booster;
                    case 32:
                        return R.drawable.icon_device_t5t8_light_on;
                    case 33:
                        return R.drawable.icon_device_t5t8_integral_on;
                    case 34:
                        return R.drawable.icon_device_canister_light_on;
                    // Unlisted low bytes, for example 15 or 35, give the on-state unknown-light
                    // image.
                    default:
                        return R.drawable.icon_device_unknow_light_on;
                }
            }
            // Unlisted families give the on-state unknown-light image here, whereas getDeviceIcon
            // gives the off-state one for the same codes.
            default:
                return R.drawable.icon_device_unknow_light_on;
        }
        // Reached only by the break for unmatched 0xC0xx codes, since every other case returns
        // directly.
        return result;
    }


    /**
     * 根据设备类型获取设备名称
     *
     * @param deviceType 设备类型
     */
    public static synchronized String getDeviceName(int deviceType, Context context) {

        // The starting value survives unchanged for 192 and 193 codes other than the exact ones
        // tested. The light branch appends to it with +=, and the outer default replaces it. The
        // method is synchronized on DeviceIconHelper.class, so concurrent callers take turns even
        // though it reads and writes only locals.
        String deviceName = "";
        // Same family split as the icon methods. A negative code or one above 0xFFFF reaches the
        // default and is named "light".
        switch (deviceType >> 8) {
            //遥控 / 开关面板
            case 192: {
                // Only 0xC000 and 0xC001 are named. 0xC002, which has key-switch icons, and any
                // other 0xC0xx code keep the starting value.
                if (deviceType == 0xC000) {
                    // context must be non-null on every branch that looks up a string resource;
                    // those branches read localized text from it.
                    deviceName = context.getString(R.string.hand_control);
                }
                else if (deviceType == 0xC001) {
                    deviceName = context.getString(R.string.switch_panel);
                }
                break;
            }
            //网关
            case 193: {
                // Only the exact code 0xC100 (49408) is named Gateway; 0xC101 and the other 0xC1xx
                // codes keep the starting value, although all of them get the gateway icon.
                if (deviceType == 0xC100) {
                    deviceName = context.getResources().getString(R.string.Gateway);
                }
                break;
            }
            //强电开关
            case 195:
                // Every code from 0xC300 to 0xC3FF gets the same name, since the low byte is not
                // checked.
                deviceName = context.getResources().getString(R.string.strong_switch);
                break;
            //强电插座
            case 196:
                // Every code from 0xC400 to 0xC4FF likewise gets the socket name.
                deviceName = context.getResources().getString(R.string.strong_socket);
                break;
            // Families 160 to 166 share one naming table keyed on the low byte, matching the
            // structure of the icon lookups.
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166: {
                int lightSubType = deviceType;
                // The low byte selects the name. For 0xA0A1 the low byte 0xA1 (161) gives
                // "UL100-bt".
                switch (lightSubType & 0xFF) {
                    // The model codes from 160 to 177 append fixed English literals ending in
                    // "-bt" and do not use context, so these branches read no resources.
                    case 160: {
                        deviceName += "SL50-bt";
                        break;
                    }
                    case 161: {
                        deviceName += "UL100-bt";
                        break;
                    }
                    case 163: {
                        deviceName += "SL35-bt";
                        break;
                    }
                    case 162: {
                        deviceName += "SL25-bt";
                        break;
                    }
                    case 164: {
                        deviceName += "ASLTEM-bt";
                        break;
                    }
                    case 165: {
                        deviceName += "FL50-bt";
                        break;
                    }
                    // Low bytes 168 to 177 are reached through any family from 160 to 166, as in
                    // the icon methods; 0xA2A8 is named "BL400-bt".
                    case 168: {
                        deviceName += "BL400-bt";
                        break;

                    }
                    case 169: {
                        deviceName += "FL200-bt";
                        break;
                    }
                    case 170: {
                        deviceName += "HL100-bt";
                        break;
                    }
                    case 171: {
                        deviceName += "HL200-bt";
                        break;

                    }
                    case 172: {
                        deviceName += "PL300-bt";
                        break;
                    }
                    case 173: {
                        deviceName += "WL400-bt";
                        break;
                    }
                    case 174: {
                        deviceName += "GL3-bt";
                        break;
                    }
                    // "PL100-bt" for low byte 177, the last model code in getDeviceTypes.
                    case 177: {
                        deviceName += "PL100-bt";
                        break;
                    }
                    // From here the shape codes append localized strings through
                    // context.getString, so a Context is required here.
                    case 0: {
                        deviceName += context.getString(R.string.light_lightswith);
                        break;
                    }
                    case 1: {
                        deviceName += context.getString(R.string.light_droplight);
                        break;
                    }
                    case 2: {
                        deviceName += context.getString(R.string.light_track_lighting);
                        break;
                    }
                    case 3: {
                        deviceName += context.getString(R.string.light_floor_lamp);
                        break;
                    }
                    case 4: {
                        deviceName += context.getString(R.string.light_panel_light);
                        break;
                    }
                    case 5: {
                        deviceName += context.getString(R.string.light_table_lamp);
                        break;
                    }
                    // Low bytes 6 and 7 get separate strings here, although both show the
                    // ceiling-light icon.
                    case 6: {
                        deviceName += context.getString(R.string.light_ceiling_lamp);
                        break;
                    }
                    case 7: {
                        deviceName += context.getString(R.string.light_vlz_b);
                        break;
                    }
                    case 11: {
                        deviceName += context.getString(R.string.light_g_bulb);
                        break;
                    }
                    // Low byte 8 is named through a string resource rather than the "BL200"-style
                    // literal the icons suggest.
                    case 8: {
                        deviceName += context.getString(R.string.light_a_bulb);
                        break;
                    }
                    case 9: {
                        deviceName += context.getString(R.string.light_b_candle_light);
                        break;
                    }
                    case 10: {
                        deviceName += context.getString(R.string.light_br_light);
                        break;
                    }
                    case 13: {
                        deviceName += context.getString(R.string.light_mr16_led_spot_light);
                        break;
                    }
                    case 14: {
                        deviceName += context.getString(R.string.light_par_light);
                        break;
                    }
                    case 16: {
                        deviceName += context.getString(R.string.scene_light);
                        break;
                    }
                    case 17: {
                        deviceName += context.getString(R.string.gimbal_light);
                        break;
                    }
                    case 33:{
                        deviceName += context.getString(R.string.light_t5_t8_integration);
                        break;
                    }
                    case 32:{
                        deviceName += context.getString(R.string.light_t5_t8_tube);
                        break;
                    }
                    case 12:{
                        deviceName += context.getString(R.string.light_gu10_led_spot_light);
                        break;
                    }
                    case 34:{
                        deviceName += context.getString(R.string.light_down_light);
                        break;
                    }
                    // Low byte 37 reads the ug_lamp string; its icons are the glbt pair.
                    case 37:{
                        deviceName += context.getString(R.string.ug_lamp);
                        break;
                    }
                    // The booster byte 19 gets its own string, like its single icon.
                    case 19:{
                        deviceName += context.getString(R.string.device_booster);
                        break;
                    }
                    case 18:{
                        deviceName += context.getString(R.string.special_shaped_lamp);
                        break;
                    }
                    // Only a low byte of 167 inside families 160 to 166 reaches this case, for
                    // example 0xA0A7. A code in family 167 itself (0xA7xx) has no outer case, so
                    // it goes to the outer default and is named "light".
                    case 167:{
                        deviceName += "Switch";
                        break;
                    }
                    // An unlisted low byte such as 15 appends "light" to the starting value.
                    default:
                        deviceName += "light";
                        break;
                }
                // Needed so the light branch does not fall through into the outer default, which
                // would replace the appended name with "light".
                break;
            }
            // Covers families 167, 176 and 194, families 197 and up, families below 160, and
            // negative codes; here deviceName is assigned, not appended.
            default:
                deviceName = "light";
                break;
        }
        return deviceName;
    }

    /**
     * 图标
     */
    public static List<Integer> getOnIconResources() {
        // A new list is built on each call, so callers may change it without affecting later
        // calls. It holds 18 on-state images whose order matches getDeviceTypes: index 0 is
        // icon_bl200_bt_on, paired with low byte 8, and index 17 is icon_pl100_bt_on, paired with
        // 177. Each entry is the image getDeviceIcon returns with status ON for that low byte
        // under families 160 to 166.
        List<Integer> data = new ArrayList<>();
        // Paired with 8, the first entry of getDeviceTypes.
        data.add(R.drawable.icon_bl200_bt_on);
        // Paired with 19. The booster image is the same for every status, so it does double duty
        // as the on image.
        data.add(R.drawable.icon_device_booster);
        data.add(R.drawable.icon_device_gu10_on);
        // Index 3, paired with 37: the image getDeviceIcon gives when such a device is ON.
        data.add(R.drawable.icon_device_glbt_on);
        data.add(R.drawable.icon_sl50_on);
        data.add(R.drawable.icon_ul100_on);
        // Index 6, SL35, paired with 163. Both lists put 163 before 162, so the pairs still match.
        data.add(R.drawable.icon_sl35_on);
        // Index 7, SL25, paired with 162.
        data.add(R.drawable.icon_sl25_on);
        data.add(R.drawable.icon_asltem_on);
        data.add(R.drawable.icon_fl50_on);
        data.add(R.drawable.icon_bl400_on);
        data.add(R.drawable.icon_fl200_bt_on);
        data.add(R.drawable.icon_hl100_bt_on);
        data.add(R.drawable.icon_hl200_bt_on);
        data.add(R.drawable.icon_pl300_bt_on);
        data.add(R.drawable.icon_wl400_bt_on);
        data.add(R.drawable.icon_gl3_bt_on);
        // Index 17, the last entry, paired with 177. Adding an image here without a code at the
        // same position in getDeviceTypes would shift every later pair.
        data.add(R.drawable.icon_pl100_bt_on);


        // Returns the 18-entry list.
        return data;
    }

    /**
     * Returns 18 low-byte model codes, not full device types, in the same order as
     * getOnIconResources. A full code is formed by adding a family from 160 to 166 as the high
     * byte: 37 under family 160 is 0xA025 (40997), which getDeviceIcon maps to icon_device_glbt_on
     * when ON, the entry at index 3 of the other list.
     */
    public static List<Integer> getDeviceTypes() {
        // A new list on each call, so changes by one caller do not reach later calls.
        List<Integer> list = new ArrayList<>();
        // Low byte 8, the BL200 images in the icon methods.
        list.add(8);
        // Low byte 19, the booster.
        list.add(19);
        // Low byte 12, the GU10 shape, which getDeviceName reads from a string resource.
        list.add(12);
        // Low byte 37, the only code in this list whose result from getDeviceOnIcon depends on
        // status.
        list.add(37);
        // Low bytes 160 to 165 here coincide numerically with family numbers but are used only as
        // model bytes.
        list.add(160);
        list.add(161);
        // 163 before 162 mirrors the SL35-then-SL25 order in getOnIconResources.
        list.add(163);
        list.add(162);
        list.add(164);
        list.add(165);
        list.add(168);
        list.add(169);
        list.add(170);
        list.add(171);
        list.add(172);
        list.add(173);
        list.add(174);
        // 177 is the last model code, paired with the PL100 image at the same index.
        list.add(177);

        // Returns the 18-entry code list.
        return list;
    }
}
