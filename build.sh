#!/usr/bin/env bash
# Run by Maven (generate-sources) with the test AARs as arguments: fetches the AARs listed in libs,
# unpacks their classes into target/classes, makes R and target/app.ap_ with Debian's aapt, and
# unpacks the test AARs' classes into target/test-classes.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/test-classes
if [ ! -d target/aar ]; then
    {
        echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version>'
        echo '<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>'
        echo '<configuration><outputDirectory>aar</outputDirectory><artifactItems>'
        while IFS=: read -r g a v t; do
            echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-aar}</type></artifactItem>"
        done < libs
        echo '</artifactItems></configuration></plugin></plugins></build></project>'
    } > target/libs.xml
    mvn -q -f target/libs.xml dependency:copy
    for f in target/aar/*.jar; do unzip -qo "$f" -d target/classes; done
    for f in target/aar/*.aar; do
        d=${f%.aar}
        unzip -qo "$f" -d "$d"
        unzip -qo "$d/classes.jar" -d target/classes
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes; done
        [ -f "$d/res/values/values.xml" ] && sed -i 's#<id name=#<item type="id" name=#; s#android:lStar"#android_lStar" format="float"#' "$d/res/values/values.xml"
    done
fi
res=() pkgs=()
for d in target/aar/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
rm -rf target/r && mkdir target/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d target/classes $(find target/r -name R.java)
for a in "$@"; do
    unzip -qo "$a" classes.jar -d target/test-aar && unzip -qo target/test-aar/classes.jar -d target/test-classes
done
