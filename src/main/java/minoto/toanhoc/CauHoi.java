package minoto.toanhoc;

/**
 * One question of a node Data … Data4: its text, the options A to D, the right one as 1 to 4
 * and the address of its picture. The database fills the public fields.
 */
public class CauHoi {
    public String noiDung;
    public String dapA;
    public String dapB;
    public String dapC;
    public String dapD;
    public int dapan;
    public String urlHinhAnh;

    public String getNoiDung() {
        return noiDung;
    }

    public String getDapA() {
        return dapA;
    }

    public String getDapB() {
        return dapB;
    }

    public String getDapC() {
        return dapC;
    }

    public String getDapD() {
        return dapD;
    }

    public int getDapan() {
        return dapan;
    }

    public String getUrlHinhAnh() {
        return urlHinhAnh;
    }
}
