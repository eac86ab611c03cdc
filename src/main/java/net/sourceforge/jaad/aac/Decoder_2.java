package net.sourceforge.jaad.aac;

/**
 * 项目自己的解码器，放在JAAD的Decoder旁边；由第一段ADTS的配置创建，之后所有数据块共用
 */
public class Decoder_2 extends Decoder {
    public Decoder_2(byte[] decoderSpecificInfo) throws AACException {
        super(decoderSpecificInfo);
    }
}
