<!DOCTYPE html>
<html>
<body>
<#if error?has_content><p>${error}</p></#if>
<script>
    if (window.opener) {
        window.opener.postMessage({code: "${code?js_string}", state: "${state?js_string}", error: "${error?js_string}"}, window.location.origin);
        window.close();
    }
</script>
</body>
</html>
