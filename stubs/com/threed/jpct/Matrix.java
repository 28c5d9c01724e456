// Stand-in for jPCT-AE's Matrix (3D engine, not rebuilt here): a real 3x3 rotation matrix.
// Columns are the object's X, Y and Z axes in world space; rotateY(a) from identity gives the
// Z axis (sin a, 0, cos a).
package com.threed.jpct;

public class Matrix {
    // m[row][column]
    final float[][] m = new float[3][3];

    Matrix() {
        setIdentity();
    }

    public void getZAxis(SimpleVector out) {
        out.set(m[0][2], m[1][2], m[2][2]);
    }

    void setIdentity() {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                m[r][c] = (r == c) ? 1f : 0f;
            }
        }
    }

    void setTo(Matrix other) {
        for (int r = 0; r < 3; r++) {
            System.arraycopy(other.m[r], 0, m[r], 0, 3);
        }
    }

    // Rotates by angle (radians, right-handed) about the unit-normalised axis, applied after the
    // current rotation (Rodrigues' formula). A zero axis leaves the matrix unchanged.
    void rotateAxis(float ax, float ay, float az, float angle) {
        double len = Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0) {
            return;
        }
        double x = ax / len;
        double y = ay / len;
        double z = az / len;
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        double t = 1 - c;
        double[][] rot = {
            {c + t * x * x, t * x * y - s * z, t * x * z + s * y},
            {t * x * y + s * z, c + t * y * y, t * y * z - s * x},
            {t * x * z - s * y, t * y * z + s * x, c + t * z * z}
        };
        float[][] res = new float[3][3];
        for (int r = 0; r < 3; r++) {
            for (int c2 = 0; c2 < 3; c2++) {
                res[r][c2] = (float) (rot[r][0] * m[0][c2] + rot[r][1] * m[1][c2] + rot[r][2] * m[2][c2]);
            }
        }
        for (int r = 0; r < 3; r++) {
            System.arraycopy(res[r], 0, m[r], 0, 3);
        }
    }
}
